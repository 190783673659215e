// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that holds its data and draws it: the chart itself (subclasses), the legend, the
 * description, the marker of a tapped entry, or the no-data text when there is no data.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    public static final int PAINT_INFO = 7;

    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final ChartAnimator mAnimator = new ChartAnimator();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected DataRenderer mRenderer;
    protected IMarker mMarker;
    protected Highlight mHighlight;
    protected OnChartGestureListener mGestureListener;
    protected String mNoDataText = "No chart data available.";
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset;
    private ChartTouchListener.ChartGesture mLastGesture = ChartTouchListener.ChartGesture.NONE;
    private final GestureDetector mGestureDetector;

    public Chart(Context context) {
        super(context);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mLastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                Highlight h = getHighlightByTouchPoint(e.getX(), e.getY());
                mHighlight = h == null || h.equals(mHighlight) ? null : h;
                invalidate();
                if (mGestureListener != null) mGestureListener.onChartSingleTapped(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This only reports the double tap, while MPAndroidChart also zooms in on a double
                // tap, which it enables by default.
                mLastGesture = ChartTouchListener.ChartGesture.DOUBLE_TAP;
                if (mGestureListener != null) mGestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mLastGesture = ChartTouchListener.ChartGesture.LONG_PRESS;
                if (mGestureListener != null) mGestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
                // This only reports the drag, and the content never moves, while MPAndroidChart
                // pans a zoomed chart.
                mLastGesture = ChartTouchListener.ChartGesture.DRAG;
                if (mGestureListener != null) mGestureListener.onChartTranslate(e2, -dX, -dY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                mLastGesture = ChartTouchListener.ChartGesture.FLING;
                if (mGestureListener != null) mGestureListener.onChartFling(e1, e2, vX, vY);
                return true;
            }
        });
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    public Paint getPaint(int which) {
        // Only PAINT_INFO gives a paint, while MPAndroidChart also returns its description paint
        // for PAINT_DESCRIPTION.
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    public void setRenderer(DataRenderer renderer) {
        mRenderer = renderer;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = Utils.convertDpToPixel(left);
        mExtraTopOffset = Utils.convertDpToPixel(top);
        mExtraRightOffset = Utils.convertDpToPixel(right);
        mExtraBottomOffset = Utils.convertDpToPixel(bottom);
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = Utils.convertDpToPixel(offset);
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = Utils.convertDpToPixel(offset);
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = Utils.convertDpToPixel(offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (mData == null) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mGestureListener != null) {
            mGestureListener.onChartGestureStart(event, mLastGesture);
        }
        mGestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mGestureListener != null) {
            mGestureListener.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        if (!mLegend.isLegendCustom()) mLegend.setEntries(computeLegendEntries());
        float pad = Utils.convertDpToPixel(4f);
        // The legend always goes below the chart here, while MPAndroidChart can also place it at
        // the top or at a side.
        float legendHeight = mLegend.isEnabled() ? drawLegend(null, 0f) : 0f;
        mViewPortHandler.setContentRect(mExtraLeftOffset + pad, mExtraTopOffset + pad,
                getWidth() - mExtraRightOffset - pad, getHeight() - mExtraBottomOffset - legendHeight - pad);
        drawChart(canvas);
        if (mLegend.isEnabled()) drawLegend(canvas, getHeight() - mExtraBottomOffset - legendHeight);
        if (mDescription.isEnabled() && !TextUtils.isEmpty(mDescription.getText())) {
            mLabelPaint.setTextAlign(Paint.Align.RIGHT);
            mLabelPaint.setColor(mDescription.getTextColor());
            mLabelPaint.setTextSize(mDescription.getTextSize());
            canvas.drawText(mDescription.getText(), getWidth() - pad, getHeight() - pad, mLabelPaint);
        }
        drawMarker(canvas);
    }

    /** Draws the data into the content area of mViewPortHandler. */
    protected abstract void drawChart(Canvas canvas);

    /** The entry under a pixel, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Pixel position of a highlighted entry. */
    protected abstract float[] getMarkerPosition(Highlight highlight);

    /** One legend entry per data set: its label and first colour. */
    protected LegendEntry[] computeLegendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            // This gives one entry per data set with its first colour, while MPAndroidChart adds
            // one entry per colour when a set has several and labels only the last.
            entries.add(new LegendEntry(set.getLabel(), Float.NaN, set.getColor()));
        }
        return entries.toArray(new LegendEntry[0]);
    }

    /**
     * Lays out the legend in rows at the bottom, starting at top; with a canvas it also draws
     * them. Returns the height the rows take.
     */
    protected float drawLegend(Canvas canvas, float top) {
        Paint paint = mLabelPaint;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(mLegend.getTextSize());
        paint.setColor(mLegend.getTextColor());
        float space = Utils.convertDpToPixel(6f);
        float lineHeight = Math.max(paint.getTextSize(), mLegend.getFormSize()) + space;
        float maxWidth = getWidth() - mExtraLeftOffset - mExtraRightOffset - 2 * space;
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        List<List<LegendEntry>> rows = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        List<LegendEntry> row = new ArrayList<>();
        float rowWidth = 0f;
        for (LegendEntry e : mLegend.getEntries()) {
            if (e == null) continue;
            float w = formSize(e) + space / 2 + paint.measureText(e.label == null ? "" : e.label) + space;
            if (!row.isEmpty() && (vertical || rowWidth + w > maxWidth)) {
                rows.add(row);
                widths.add(rowWidth);
                row = new ArrayList<>();
                rowWidth = 0f;
            }
            row.add(e);
            rowWidth += w;
        }
        if (!row.isEmpty()) {
            rows.add(row);
            widths.add(rowWidth);
        }
        if (canvas != null) {
            Paint form = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int r = 0; r < rows.size(); r++) {
                float x = mExtraLeftOffset + space;
                if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER) {
                    x = (getWidth() - widths.get(r)) / 2f;
                } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                    x = getWidth() - mExtraRightOffset - space - widths.get(r);
                }
                float centerY = top + r * lineHeight + lineHeight / 2f;
                for (LegendEntry e : rows.get(r)) {
                    float size = formSize(e);
                    form.setColor(e.formColor);
                    // Only CIRCLE and SQUARE draw a form, and every other form leaves a blank of
                    // form size, while MPAndroidChart draws DEFAULT as a square and LINE as a
                    // line.
                    if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                        canvas.drawCircle(x + size / 2, centerY, size / 2, form);
                    } else if (mLegend.getForm() == Legend.LegendForm.SQUARE) {
                        canvas.drawRect(new RectF(x, centerY - size / 2, x + size, centerY + size / 2), form);
                    }
                    x += size + space / 2;
                    String label = e.label == null ? "" : e.label;
                    canvas.drawText(label, x, centerY + paint.getTextSize() / 3f, paint);
                    x += paint.measureText(label) + space;
                }
            }
        }
        return rows.size() * lineHeight;
    }

    private float formSize(LegendEntry e) {
        if (mLegend.getForm() == Legend.LegendForm.NONE) return 0f;
        return Float.isNaN(e.formSize) ? mLegend.getFormSize() : Utils.convertDpToPixel(e.formSize);
    }

    private void drawMarker(Canvas canvas) {
        if (mMarker == null || mHighlight == null) return;
        if (mHighlight.getDataSetIndex() >= mData.getDataSetCount()) return;
        IDataSet<? extends Entry> set = mData.getDataSets().get(mHighlight.getDataSetIndex());
        if (mHighlight.getEntryIndex() >= set.getEntryCount()) return;
        Entry e = set.getEntryForIndex(mHighlight.getEntryIndex());
        float[] pos = getMarkerPosition(mHighlight);
        mMarker.refreshContent(e, mHighlight);
        mMarker.draw(canvas, pos[0], pos[1]);
    }
}
