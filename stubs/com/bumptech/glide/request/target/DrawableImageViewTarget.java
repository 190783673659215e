/*
 * Stand-in for Glide's DrawableImageViewTarget: puts the loaded drawable into its ImageView and
 * starts it when it is animated.
 */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableImageViewTarget {

    private final ImageView view;

    public DrawableImageViewTarget(ImageView view) {
        this.view = view;
    }

    /**
     * This takes no Transition argument, unlike Glide's two-argument onResourceReady.
     */
    public void onResourceReady(Drawable resource) {
        view.setImageDrawable(resource);
        if (resource instanceof Animatable) {
            ((Animatable) resource).start();
        }
    }
}
