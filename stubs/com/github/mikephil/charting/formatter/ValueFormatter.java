// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Turns an axis or entry value into its label. Subclasses override getFormattedValue. */
public abstract class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.#");

    public String getFormattedValue(float value) {
        // MPAndroidChart's default returns String.valueOf(value) instead of applying this pattern.
        return format.format(value);
    }
}
