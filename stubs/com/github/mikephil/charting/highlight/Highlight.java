// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.highlight;

/** The entry a tap selected: its values and the index of its data set and entry. */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final int entryIndex;

    public Highlight(float x, float y, int dataSetIndex, int entryIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.entryIndex = entryIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Highlight)) return false;
        Highlight h = (Highlight) o;
        return h.dataSetIndex == dataSetIndex && h.entryIndex == entryIndex;
    }

    @Override
    public int hashCode() {
        return dataSetIndex * 31 + entryIndex;
    }
}
