/*
 * Stand-in for Glide's RequestBuilder: loads a drawable resource and hands it to the target at
 * once (no caching, no decoding threads).
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class RequestBuilder<TranscodeType> {

    private final Context context;
    private Integer resourceId;
    private Bitmap bitmap;

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public RequestBuilder<TranscodeType> load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public void into(ImageView view) {
        // A bitmap wins over a resource id whatever the call order, while in Glide the last load()
        // call wins.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (resourceId != null) {
            view.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
        }
    }

    public DrawableImageViewTarget into(DrawableImageViewTarget target) {
        Drawable drawable = resourceId == null ? null : ContextCompat.getDrawable(context, resourceId);
        target.onResourceReady(drawable);
        return target;
    }
}
