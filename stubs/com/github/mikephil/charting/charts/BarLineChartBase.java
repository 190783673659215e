// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * A chart with an x axis and a left and right y axis: works out the value ranges, places the
 * axis labels and grid lines, and maps values to pixels for its subclass.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected boolean mScaleEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mAutoScaleMinMaxEnabled = false;
    protected float mXMin, mXMax, mYMin, mYMax;
    private final Paint mGridPaint = new Paint();

    public BarLineChartBase(Context context) {
        super(context);
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(1f);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public boolean isInverted(YAxis.AxisDependency axis) {
        // This is always false, even for an inverted axis, while MPAndroidChart returns the axis's
        // own inverted setting.
        return false;
    }

    public void setScaleEnabled(boolean enabled) {
        // This flag and the drag and pinch flags below are only stored, so the chart never zooms
        // or pans, unlike MPAndroidChart.
        mScaleEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        // This is stored only; with no zoom or pan, the y range always spans all the data, as
        // computeRanges works it out.
        mAutoScaleMinMaxEnabled = enabled;
    }

    /** True when x runs top to bottom and y left to right. */
    protected boolean isHorizontal() {
        return false;
    }

    /** Space added on both sides of the x range, in x units. */
    protected float getXSpace() {
        return 0f;
    }

    /** Whether an automatic y range reaches down to 0. */
    protected boolean isYRangeFromZero() {
        return false;
    }

    protected abstract void drawData(Canvas canvas);

    /** The value range the chart shows: x of all entries, y with 10% room above and below. */
    protected void computeRanges() {
        boolean empty = mData.getEntryCount() == 0;
        float xMin = empty ? 0f : mData.getXMin(), xMax = empty ? 1f : mData.getXMax();
        float yMin = empty ? 0f : mData.getYMin(), yMax = empty ? 1f : mData.getYMax();
        if (xMin == xMax) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        mXMin = xMin - getXSpace();
        mXMax = xMax + getXSpace();
        float range = yMax - yMin == 0f ? Math.max(1f, Math.abs(yMax)) : yMax - yMin;
        mYMax = yMax + range * 0.1f;
        if (mAxisLeft.isAxisMinCustom()) {
            mYMin = mAxisLeft.getAxisMinimum();
        } else {
            mYMin = isYRangeFromZero() ? Math.min(0f, yMin) : yMin - range * 0.1f;
        }
        if (mYMax <= mYMin) mYMax = mYMin + 1f;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        computeRanges();
        boolean horizontal = isHorizontal();
        float gap = Utils.convertDpToPixel(3f);

        int yCount = mAxisLeft.getLabelCount();
        float[] yValues = new float[yCount];
        // Labels split the range evenly, so 0 to 5.5 with 6 labels gives 0, 1.1, 2.2, 3.3, 4.4 and
        // 5.5, while MPAndroidChart rounds to a tidy interval unless the label count is forced.
        for (int i = 0; i < yCount; i++) yValues[i] = mYMin + i * (mYMax - mYMin) / (yCount - 1);
        float step = mXAxis.isGranularityEnabled() ? Math.max(mXAxis.getGranularity(), 1e-3f) : 1f;
        float first = (float) Math.ceil(mXMin / step) * step;
        int xCount = Math.max(0, (int) Math.floor((mXMax - first) / step) + 1);
        int maxLabels = Math.max(1, (int) ((horizontal ? getHeight() : getWidth()) / Utils.convertDpToPixel(48f)));
        int every = Math.max(1, (int) Math.ceil(xCount / (double) maxLabels));

        // room for the labels
        RectF content = new RectF(mViewPortHandler.getContentRect());
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        boolean leftLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        boolean rightLabels = mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled();
        float xLabelWidth = 0f;
        for (int i = 0; i < xCount; i += every) {
            xLabelWidth = Math.max(xLabelWidth, textPaint(mXAxis).measureText(label(mXAxis, first + i * step)));
        }
        float yLabelWidth = 0f;
        for (float v : yValues) yLabelWidth = Math.max(yLabelWidth, textPaint(mAxisLeft).measureText(label(mAxisLeft, v)));
        if (horizontal) {
            if (xLabels) content.left += xLabelWidth + gap;
            if (leftLabels || rightLabels) content.bottom -= mAxisLeft.getTextSize() + gap;
        } else {
            if (xLabels && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) content.bottom -= mXAxis.getTextSize() + gap;
            if (xLabels && mXAxis.getPosition() == XAxis.XAxisPosition.TOP) content.top += mXAxis.getTextSize() + gap;
            if (leftLabels || rightLabels) content.top += mAxisLeft.getTextSize() / 2f;
            if (leftLabels) content.left += yLabelWidth + gap;
            if (rightLabels) content.right -= yLabelWidth + gap;
        }
        mViewPortHandler.setContentRect(content.left, content.top, content.right, content.bottom);
        RectF c = mViewPortHandler.getContentRect();
        mLeftAxisTransformer.prepare(mXMin, mXMax, mYMin, mYMax, horizontal);
        // Both axes get the left range, and right labels show the left values, while
        // MPAndroidChart gives the right axis its own range from the data sets bound to it.
        mRightAxisTransformer.prepare(mXMin, mXMax, mYMin, mYMax, horizontal);

        // grid lines and labels of the y axes
        for (float v : yValues) {
            float[] pt = {mXMin, v};
            mLeftAxisTransformer.pointValuesToPixel(pt);
            if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
                if (horizontal) canvas.drawLine(pt[0], c.top, pt[0], c.bottom, mGridPaint);
                else canvas.drawLine(c.left, pt[1], c.right, pt[1], mGridPaint);
            }
            if (horizontal) {
                if (leftLabels || rightLabels) {
                    Paint p = textPaint(mAxisLeft);
                    p.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label(mAxisLeft, v), pt[0], c.bottom + gap + p.getTextSize(), p);
                }
                continue;
            }
            if (leftLabels) {
                Paint p = textPaint(mAxisLeft);
                p.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(mAxisLeft, v), c.left - gap, pt[1] + p.getTextSize() / 3f, p);
            }
            if (rightLabels) {
                Paint p = textPaint(mAxisRight);
                p.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label(mAxisRight, v), c.right + gap, pt[1] + p.getTextSize() / 3f, p);
            }
        }
        // grid lines and labels of the x axis
        for (int i = 0; i < xCount; i += every) {
            float x = first + i * step;
            float[] pt = {x, mYMin};
            mLeftAxisTransformer.pointValuesToPixel(pt);
            if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
                if (horizontal) canvas.drawLine(c.left, pt[1], c.right, pt[1], mGridPaint);
                else canvas.drawLine(pt[0], c.top, pt[0], c.bottom, mGridPaint);
            }
            if (!xLabels) continue;
            Paint p = textPaint(mXAxis);
            String text = label(mXAxis, x);
            if (horizontal) {
                p.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, c.left - gap, pt[1] + p.getTextSize() / 3f, p);
            } else {
                p.setTextAlign(Paint.Align.CENTER);
                float px = pt[0];
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = p.measureText(text) / 2f;
                    px = Math.max(half, Math.min(getWidth() - half, px));
                }
                float py = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? c.top - gap : c.bottom + gap + p.getTextSize();
                canvas.drawText(text, px, py, p);
            }
        }
        int save = canvas.save();
        float room = mXAxis.getTextSize() * 3;
        canvas.clipRect(c.left - room, c.top - room, c.right + room, c.bottom);
        drawData(canvas);
        canvas.restoreToCount(save);
    }

    private String label(AxisBase axis, float value) {
        String s = axis.getValueFormatter().getFormattedValue(value);
        return s == null ? "" : s;
    }

    private Paint textPaint(AxisBase axis) {
        mLabelPaint.setTextSize(axis.getTextSize());
        mLabelPaint.setColor(axis.getTextColor());
        return mLabelPaint;
    }

    /** The entry whose x is nearest to the touched value. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        MPPointF v = mLeftAxisTransformer.getValuesByTouchPoint(x, y);
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(e.getX() - v.x), dy = Math.abs(e.getY() - v.y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), s, i);
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        float[] pt = {h.getX(), h.getY()};
        mLeftAxisTransformer.pointValuesToPixel(pt);
        return pt;
    }
}
