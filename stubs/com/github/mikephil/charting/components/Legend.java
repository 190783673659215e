// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/** Which entries the legend shows and how it lays them out. */
public class Legend extends ComponentBase {
    /**
     * MPAndroidChart also has EMPTY, DEFAULT and LINE forms.
     */
    public enum LegendForm {
        NONE, SQUARE, CIRCLE
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    private LegendEntry[] mEntries = new LegendEntry[0];
    private boolean mIsLegendCustom = false;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendDirection mDirection = LegendDirection.LEFT_TO_RIGHT;
    private LegendForm mShape = LegendForm.SQUARE;
    private float mFormSize = Utils.convertDpToPixel(8f);
    private boolean mWordWrapEnabled = false;

    /** Entries computed from the data; ignored once custom entries are set. */
    public void setEntries(LegendEntry[] entries) {
        mEntries = entries;
    }

    public LegendEntry[] getEntries() {
        return mEntries;
    }

    public void setCustom(LegendEntry[] entries) {
        mEntries = entries;
        mIsLegendCustom = true;
    }

    public boolean isLegendCustom() {
        return mIsLegendCustom;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public LegendDirection getDirection() {
        return mDirection;
    }

    public void setDirection(LegendDirection value) {
        mDirection = value;
    }

    public LegendForm getForm() {
        return mShape;
    }

    public void setForm(LegendForm form) {
        mShape = form;
    }

    /** Size in dp. */
    public void setFormSize(float size) {
        // This stub stores pixels, so getFormSize returns pixels, while MPAndroidChart stores and
        // returns dp and converts only when drawing.
        mFormSize = Utils.convertDpToPixel(size);
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return mWordWrapEnabled;
    }
}
