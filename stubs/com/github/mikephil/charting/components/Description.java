// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.components;

/** Text drawn in the chart's lower right corner when enabled and not empty. */
public class Description extends ComponentBase {
    /**
     * MPAndroidChart defaults to "Description Label" instead.
     */
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
