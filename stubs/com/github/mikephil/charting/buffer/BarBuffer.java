// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Four values per bar, (left, top, right, bottom) in value units, ready for
 * Transformer.pointValuesToPixel. A horizontal buffer stores each bar's y values the other way
 * round so that its pixels again read left, top, right, bottom.
 */
public class BarBuffer {
    public final float[] buffer;
    protected int index = 0;
    protected int mDataSetIndex = 0;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected boolean mInverted = false;
    protected float mBarWidth = 1f;
    protected final boolean mHorizontal;

    public BarBuffer(int size, boolean horizontal) {
        buffer = new float[size];
        mHorizontal = horizontal;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public int size() {
        return buffer.length;
    }

    public void feed(IBarDataSet data) {
        index = 0;
        int count = (int) Math.ceil(data.getEntryCount() * phaseX);
        float half = mBarWidth / 2f;
        for (int i = 0; i < count && index + 3 < buffer.length; i++) {
            float x = data.getEntryForIndex(i).getX();
            // Each entry gives one bar from getY(), while MPAndroidChart's BarBuffer also splits a
            // stacked entry into one bar per stack value.
            float y = data.getEntryForIndex(i).getY() * phaseY;
            float high = Math.max(y, 0f);
            float low = Math.min(y, 0f);
            if (mInverted) {
                float t = high;
                high = low;
                low = t;
            }
            buffer[index++] = x - half;
            buffer[index++] = mHorizontal ? low : high;
            buffer[index++] = x + half;
            buffer[index++] = mHorizontal ? high : low;
        }
    }
}
