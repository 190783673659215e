// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.animation;

/** Animation phases; the charts here are drawn complete, so both phases stay at 1. */
public class ChartAnimator {
    /**
     * MPAndroidChart's animateX and animateY run these from 0 to 1.
     */
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
