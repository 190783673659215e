/*
 * Stand-in for Glide (com.github.bumptech.glide:glide, not usable here): only what the app calls,
 * Glide.with(activity).asDrawable().load(resId).into(target), which sets the drawable on the
 * target's ImageView.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class Glide {

    /**
     * Makes a new manager on every call. The library instead reuses one per activity and ties it
     * to that activity's lifecycle.
     */
    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
