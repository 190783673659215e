// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

/** Bars drawn by the chart's renderer (a BarChartRenderer unless another is set). */
public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {
    protected boolean mDrawBarShadow = false;
    protected boolean mFitBars = false;

    public BarChart(Context context) {
        super(context);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    /** Widens the x range by half a bar on each side so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    @Override
    protected float getXSpace() {
        return mFitBars ? mData.getBarWidth() / 2f : 0f;
    }

    @Override
    protected boolean isYRangeFromZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // This draws only bars and values, while MPAndroidChart also has the renderer draw the
        // highlight of a tapped bar.
        mRenderer.drawData(canvas);
        mRenderer.drawValues(canvas);
    }
}
