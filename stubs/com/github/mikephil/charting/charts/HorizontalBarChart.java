// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;

/** A bar chart whose bars grow from left to right, one row per x. */
public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    @Override
    protected boolean isHorizontal() {
        // This keeps BarChart's renderer, while MPAndroidChart uses a HorizontalBarChartRenderer
        // here.
        return true;
    }
}
