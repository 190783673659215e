// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    public enum ChartGesture {
        /**
         * The library's enum also has X_ZOOM, Y_ZOOM, PINCH_ZOOM and ROTATE.
         */
        NONE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING, DRAG
    }
}
