// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.components;

/** One legend row: coloured form and label. A NaN form size takes the legend's. */
public class LegendEntry {
    public String label;
    public float formSize = Float.NaN;
    public int formColor;

    public LegendEntry() {
    }

    public LegendEntry(String label, float formSize, int formColor) {
        this.label = label;
        this.formSize = formSize;
        this.formColor = formColor;
    }
}
