/*
 * Stand-in for Glide's RequestManager: starts drawable requests for one activity.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {

    final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> asDrawable() {
        return new RequestBuilder<>(context);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        // This builds the same request as asDrawable, unlike Glide, which transcodes to a Bitmap.
        return new RequestBuilder<>(context);
    }
}
