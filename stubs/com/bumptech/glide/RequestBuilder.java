/*
 * Stand-in for Glide's RequestBuilder: loads a drawable resource and hands it to the target at
 * once (no caching, no decoding threads).
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class RequestBuilder<TranscodeType> {

    private final Context context;
    private Integer resourceId;

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public DrawableImageViewTarget into(DrawableImageViewTarget target) {
        Drawable drawable = resourceId == null ? null : ContextCompat.getDrawable(context, resourceId);
        target.onResourceReady(drawable);
        return target;
    }
}
