// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Maps values to pixels of the content area: x runs left to right and y bottom to top; a
 * horizontal chart puts x top to bottom and y left to right.
 */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float xMin, xRange = 1f, yMin, yRange = 1f;
    private boolean horizontal;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Stands in for the library's matrix setup: no zoom, pan or offset is applied, and a zero
     * range becomes 1 instead of the library's zero scale.
     */
    public void prepare(float xMin, float xMax, float yMin, float yMax, boolean horizontal) {
        this.xMin = xMin;
        this.xRange = xMax - xMin == 0f ? 1f : xMax - xMin;
        this.yMin = yMin;
        this.yRange = yMax - yMin == 0f ? 1f : yMax - yMin;
        this.horizontal = horizontal;
    }

    /** Turns value pairs (x, y, x, y, ...) into pixel pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        RectF c = mViewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float fx = (pts[i] - xMin) / xRange;
            float fy = (pts[i + 1] - yMin) / yRange;
            if (horizontal) {
                pts[i] = c.left + fy * c.width();
                pts[i + 1] = c.top + fx * c.height();
            } else {
                pts[i] = c.left + fx * c.width();
                pts[i + 1] = c.bottom - fy * c.height();
            }
        }
    }

    /** Left/right hold x values, top/bottom y values; all four become pixels. */
    public void rectValueToPixel(RectF r) {
        float[] pts = {r.left, r.top, r.right, r.bottom};
        pointValuesToPixel(pts);
        r.set(pts[0], pts[1], pts[2], pts[3]);
    }

    /** The value under a pixel, the inverse of pointValuesToPixel. */
    public MPPointF getValuesByTouchPoint(float px, float py) {
        // Returns MPPointF, where the library returns MPPointD.
        RectF c = mViewPortHandler.getContentRect();
        float fx, fy;
        if (horizontal) {
            fy = c.width() == 0 ? 0 : (px - c.left) / c.width();
            fx = c.height() == 0 ? 0 : (py - c.top) / c.height();
        } else {
            fx = c.width() == 0 ? 0 : (px - c.left) / c.width();
            fy = c.height() == 0 ? 0 : (c.bottom - py) / c.height();
        }
        return new MPPointF(xMin + fx * xRange, yMin + fy * yRange);
    }
}
