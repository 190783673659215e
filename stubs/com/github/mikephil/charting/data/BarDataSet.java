// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    protected int mBarShadowColor = Color.rgb(215, 215, 215);
    protected float mBarBorderWidth = 0f;
    protected int mBarBorderColor = Color.BLACK;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public int getBarShadowColor() {
        return mBarShadowColor;
    }

    public float getBarBorderWidth() {
        return mBarBorderWidth;
    }

    public int getBarBorderColor() {
        return mBarBorderColor;
    }
}
