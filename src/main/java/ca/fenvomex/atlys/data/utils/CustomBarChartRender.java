/*
 * Draws bar charts with rounded top corners in place of the library's square bars. The chart
 * library calls drawDataSet once per data set with a canvas. It first paints an optional
 * full-height rounded shadow behind each visible entry. It then feeds the data set into that set's
 * bar buffer, converts the buffer to pixels, and fills each visible bar with a path from
 * roundRect. An optional border is stroked along the same path. The corner radius comes from the
 * shared mRadius field, which the caller sets through setRadius before drawing.
 */
package ca.fenvomex.atlys.data.utils;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.animation.ChartAnimator;

public class CustomBarChartRender extends BarChartRenderer {
    /**
     * Reused for every shadow so no rectangle is allocated per entry; only left and right are set
     * before the value-to-pixel conversion, and top and bottom are then replaced with the content
     * bounds.
     */
    public RectF mBarShadowRectBuffer = new RectF();
    /**
     * Corner radius in pixels, used by both the shadows and the bars; it stays 0 until setRadius
     * is called, and a radius of 0 gives square corners.
     */
    public int mRadius;

    public CustomBarChartRender(BarDataProvider chart, ChartAnimator animator,
                                ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        BaseDataSet baseDataSet = (BaseDataSet) dataSet;
        Transformer trans = mChart.getTransformer(baseDataSet.getAxisDependency());
        mBarBorderPaint.setColor(((BarDataSet) dataSet).getBarBorderColor());
        // The border width is stored in dp and converted to pixels for the stroke, while
        // drawBorder below tests the raw value, so only a width above 0 adds the stroked pass.
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(((BarDataSet) dataSet).getBarBorderWidth()));

        mShadowPaint.setColor(((BarDataSet) dataSet).getBarShadowColor());

        final boolean drawBorder = ((BarDataSet) dataSet).getBarBorderWidth() > 0f;

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        // draw the bar shadow before the values
        if (mChart.isDrawBarShadowEnabled()) {
            //shadow
            mShadowPaint.setColor(((BarDataSet) dataSet).getBarShadowColor());
            final float barWidth = mChart.getBarData().getBarWidth();
            final float barWidthHalf = barWidth / 2.0f;
            float x;
            DataSet dataSet1 = (DataSet) dataSet;
            // The count follows the horizontal animation phase: with 10 entries and phaseX 0.55,
            // (int) 5.5 gives 5, so only the first 5 shadows are drawn, and the result is never
            // more than the entry count.
            for (int i = 0, count = (int) Math.min(Math.ceil(
                    (int) (dataSet1.getEntryCount() * phaseX)),
                    (double) dataSet1.getEntryCount());
                 i < count;
                 i++) {
                BarEntry e = (BarEntry) dataSet1.getEntryForIndex(i);
                x = e.getX();

                mBarShadowRectBuffer.left = x - barWidthHalf;
                mBarShadowRectBuffer.right = x + barWidthHalf;

                trans.rectValueToPixel(mBarShadowRectBuffer);

                // A shadow wholly left of the viewport is skipped; the first one starting past the
                // right edge ends the loop, which assumes the entries are in ascending x order.
                if (!mViewPortHandler.isInBoundsLeft(mBarShadowRectBuffer.right))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(mBarShadowRectBuffer.left))
                    break;

                // The shadow spans the full height between mViewPortHandler.contentTop() and bottom,
                // whatever the entry's value.
                mBarShadowRectBuffer.top = mViewPortHandler.contentTop();
                mBarShadowRectBuffer.bottom = mViewPortHandler.contentBottom();
                c.drawRoundRect(
                        mBarShadowRectBuffer,
                        mRadius,
                        mRadius,
                        mShadowPaint);
            }
            //end of shadow
        }

        // initialize the buffer
        BarBuffer buffer = mBarBuffers[index];
        // feed reads the phases, inversion and bar width, so these must be set before it runs on
        // this set's buffer from mBarBuffers[index].
        buffer.setPhases(phaseX, phaseY);
        buffer.setInverted(mChart.isInverted(baseDataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());

        buffer.feed(dataSet);

        // Converts every bar coordinate in place from chart values to screen pixels, so the loop
        // below works only in pixels.
        trans.pointValuesToPixel(buffer.buffer);

        // With a single color the paint color is set once here; otherwise it is set again for each
        // bar from its index j / 4.
        final boolean isSingleColor = baseDataSet.getColors().size() == 1;

        if (isSingleColor) {
            mRenderPaint.setColor(baseDataSet.getColor());
        }

        // buffer.buffer holds four floats per bar, read as left, top, right, bottom. Offset j = 8 is
        // therefore the third bar.
        for (int j = 0; j < buffer.buffer.length; j += 4) {
            // Same visibility test as for the shadows, but on pixel coordinates: j + 2 is the
            // bar's right edge and j is its left edge.
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                continue;
            }

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                break;
            }

            if (!isSingleColor) {
                // Set the color for the currently drawn value.
                mRenderPaint.setColor(baseDataSet.getColor(j / 4));
            }

            // The gradient runs vertically at a fixed x, from the bar's bottom (j + 3) to its top
            // (j + 1). If both getGradientColor() and getGradientColors() are non-null, the shader below
            // replaces this one.
            if (baseDataSet.getGradientColor() != null) {
                mRenderPaint.setShader(new LinearGradient(buffer.buffer[j],
                        buffer.buffer[j + 3], buffer.buffer[j], buffer.buffer[j + 1],
                        baseDataSet.getGradientColor().getStartColor(), baseDataSet.getGradientColor().getEndColor(),
                        Shader.TileMode.MIRROR));
            }
            if (baseDataSet.getGradientColors() != null) {
                mRenderPaint.setShader(new LinearGradient(buffer.buffer[j],
                        buffer.buffer[j + 3], buffer.buffer[j], buffer.buffer[j + 1],
                        baseDataSet.getGradientColor(j / 4).getStartColor(),
                        baseDataSet.getGradientColor(j / 4).getEndColor(),
                        Shader.TileMode.MIRROR));
            }

            // The fill path rounds only the two top corners, because roundRect takes its flags in
            // the order top-left, top-right, bottom-right, bottom-left.
            RectF obj = new RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);
            c.drawPath(roundRect(obj, mRadius, mRadius, true, true, false, false), mRenderPaint);
            // The border is stroked along an identical rounded path, so it follows the curved top
            // rather than a square outline.
            if (drawBorder) {
                RectF obj1 = new RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);
                c.drawPath(roundRect(obj1, mRadius, mRadius, true, true, false, false), mBarBorderPaint);
            }
        }
    }

    /**
     * Builds a closed path from relative moves so that each corner can be a quadratic curve or a
     * square corner. Both radii are first clamped to between 0 and half the width or height.
     */
    private Path roundRect(RectF rect, float rx, float ry, boolean tl, boolean tr, boolean br, boolean bl) {
        float top = rect.top;
        float left = rect.left;
        float right = rect.right;
        float bottom = rect.bottom;

        Path path = new Path();
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float width = right - left;
        float height = bottom - top;
        // Example: a bar 20 px wide with rx 30 is clamped to rx 10, so widthMinusCorners is 0 and
        // the two top curves meet in the middle.
        if (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;
        float widthMinusCorners = (width - (2 * rx));
        float heightMinusCorners = (height - (2 * ry));

        // The path starts on the right edge, ry below the top. It goes up and left across the top,
        // down the left side, right along the bottom, and back up the right side.
        path.moveTo(right, top + ry);
        if (tr) {
            path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        } else {
            // A square corner is drawn as two straight segments that cover the same rx by ry span
            // as the curve, so the straight runs still join up.
            path.rLineTo(0, -ry);
            path.rLineTo(-rx, 0);
        }
        path.rLineTo(-widthMinusCorners, 0);
        if (tl) {
            path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        } else {
            path.rLineTo(-rx, 0);
            path.rLineTo(0, ry);
        }
        path.rLineTo(0, heightMinusCorners);

        if (bl) {
            path.rQuadTo(0, ry, rx, ry);//bottom-left corner
        } else {
            path.rLineTo(0, ry);
            path.rLineTo(rx, 0);
        }

        path.rLineTo(widthMinusCorners, 0);
        if (br) {
            path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
        } else {
            path.rLineTo(rx, 0);
            path.rLineTo(0, -ry);
        }

        path.rLineTo(0, -heightMinusCorners);

        path.close();//Given close, last lineto can be removed.

        return path;
    }

    /**
     * Takes effect on the next draw, because drawDataSet reads mRadius on every call.
     */
    public void setRadius(int radius) {
        this.mRadius = radius;
    }
}
