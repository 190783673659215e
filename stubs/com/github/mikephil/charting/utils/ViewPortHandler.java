// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of the view the data is drawn in. */
public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    /** False when pixel x lies left of the content area. */
    public boolean isInBoundsLeft(float x) {
        return x >= mContentRect.left - 1f;
    }

    /** False when pixel x lies right of the content area. */
    public boolean isInBoundsRight(float x) {
        // The library first truncates x to two decimals; this stub compares x as given.
        return x <= mContentRect.right + 1f;
    }
}
