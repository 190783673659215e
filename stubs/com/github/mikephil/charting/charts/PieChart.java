// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * Slices of a ring (a full disc when the hole radius is 0), clockwise from the top, each sized by
 * its share of the total; values and entry labels are written on the slices when enabled.
 */
public class PieChart extends Chart<PieData> {
    /**
     * This stub stores the size but never draws centre text, unlike MPAndroidChart, which draws
     * the chart's centre text in the hole.
     */
    private float mCenterTextSize = Utils.convertDpToPixel(12f);
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = Utils.convertDpToPixel(13f);
    private boolean mUsePercentValues = false;
    private boolean mDrawEntryLabels = true;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueFormatter mValueFormatter = new ValueFormatter() {
    };
    private float mCenterX, mCenterY, mRadius;

    public PieChart(Context context) {
        super(context);
    }

    public void setCenterTextSizePixels(float size) {
        mCenterTextSize = size;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    /** Size in dp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = Utils.convertDpToPixel(size);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /** Percent of the radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** One legend entry per slice: its label and colour. */
    @Override
    protected LegendEntry[] computeLegendEntries() {
        IPieDataSet set = mData.getDataSet();
        LegendEntry[] entries = new LegendEntry[set.getEntryCount()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new LegendEntry(set.getEntryForIndex(i).getLabel(), Float.NaN, set.getColor(i));
        }
        return entries;
    }

    private float total(IPieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getValue());
        return total;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        mCenterX = c.centerX();
        mCenterY = c.centerY();
        mRadius = Math.min(c.width(), c.height()) / 2f;
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        if (total <= 0f || mRadius <= 0f) return;
        float hole = mRadius * mHoleRadiusPercent / 100f;
        float ringMid = (mRadius + hole) / 2f;
        RectF oval = new RectF(mCenterX - ringMid, mCenterY - ringMid, mCenterX + ringMid, mCenterY + ringMid);
        mSlicePaint.setStyle(Paint.Style.STROKE);
        mSlicePaint.setStrokeWidth(mRadius - hole);
        float angle = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, false, mSlicePaint);
            angle += sweep;
        }
        float transparent = mRadius * mTransparentCircleRadiusPercent / 100f;
        if (transparent > hole && hole > 0f) {
            mSlicePaint.setColor(mTransparentCircleColor);
            mSlicePaint.setAlpha(Math.min(mTransparentCircleAlpha, Color.alpha(mTransparentCircleColor)));
            mSlicePaint.setStrokeWidth(transparent - hole);
            float mid = (transparent + hole) / 2f;
            canvas.drawCircle(mCenterX, mCenterY, mid, mSlicePaint);
        }
        if (hole > 0f && Color.alpha(mHoleColor) > 0) {
            mSlicePaint.setStyle(Paint.Style.FILL);
            mSlicePaint.setColor(mHoleColor);
            canvas.drawCircle(mCenterX, mCenterY, hole, mSlicePaint);
        }
        // values and entry labels in the middle of each slice
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        angle = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = mCenterX + (float) Math.cos(mid) * ringMid;
            float y = mCenterY + (float) Math.sin(mid) * ringMid;
            if (set.isDrawValuesEnabled()) {
                mLabelPaint.setColor(set.getValueTextColor());
                mLabelPaint.setTextSize(set.getValueTextSize());
                // This stub appends " %" itself, while MPAndroidChart leaves the sign to the
                // formatter, such as its PercentFormatter.
                String value = mUsePercentValues
                        ? mValueFormatter.getFormattedValue(Math.abs(e.getValue()) / total * 100f) + " %"
                        : mValueFormatter.getFormattedValue(e.getValue());
                canvas.drawText(value, x, y, mLabelPaint);
            }
            if (mDrawEntryLabels && e.getLabel() != null) {
                mLabelPaint.setColor(mEntryLabelColor);
                mLabelPaint.setTextSize(mEntryLabelTextSize);
                canvas.drawText(e.getLabel(), x, y + mEntryLabelTextSize, mLabelPaint);
            }
            angle += sweep;
        }
    }

    /** The slice under the touched angle, if the touch is inside the circle. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        float dx = x - mCenterX, dy = y - mCenterY;
        if (Math.sqrt(dx * dx + dy * dy) > mRadius) return null;
        float touched = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90f;
        if (touched < 0f) touched += 360f;
        IPieDataSet set = mData.getDataSet();
        float total = total(set), angle = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            angle += Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (touched <= angle) return new Highlight(i, set.getEntryForIndex(i).getValue(), 0, i);
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        IPieDataSet set = mData.getDataSet();
        float total = total(set), angle = -90f;
        for (int i = 0; i < h.getEntryIndex(); i++) angle += Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
        angle += Math.abs(set.getEntryForIndex(h.getEntryIndex()).getValue()) / total * 180f;
        double rad = Math.toRadians(angle);
        return new float[]{mCenterX + (float) Math.cos(rad) * mRadius, mCenterY + (float) Math.sin(rad) * mRadius};
    }
}
