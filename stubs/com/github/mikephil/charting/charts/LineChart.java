// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

/** Each data set as a line through its entries, with a dot and optionally the value at each. */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueFormatter mValueFormatter = new ValueFormatter() {
    };

    public LineChart(Context context) {
        super(context);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float radius = Utils.convertDpToPixel(3f);
        for (ILineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) continue;
            float[] pts = new float[count * 2];
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                pts[i * 2] = e.getX();
                pts[i * 2 + 1] = e.getY();
            }
            getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            Path path = new Path();
            path.moveTo(pts[0], pts[1]);
            for (int i = 1; i < count; i++) {
                float px = pts[i * 2 - 2], py = pts[i * 2 - 1], x = pts[i * 2], y = pts[i * 2 + 1];
                // This stub draws CUBIC_BEZIER with horizontal-midpoint control points, which is
                // the shape MPAndroidChart gives HORIZONTAL_BEZIER; MPAndroidChart's CUBIC_BEZIER
                // derives its control points from neighbouring entries and the set's cubic
                // intensity.
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float mid = (px + x) / 2f;
                    path.cubicTo(mid, py, mid, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            mLinePaint.setColor(set.getColor());
            canvas.drawPath(path, mLinePaint);
            mLinePaint.setStyle(Paint.Style.FILL);
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize());
            for (int i = 0; i < count; i++) {
                mLinePaint.setColor(set.getColor(i));
                canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], radius, mLinePaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(mValueFormatter.getFormattedValue(set.getEntryForIndex(i).getY()),
                            pts[i * 2], pts[i * 2 + 1] - radius * 2, mValuePaint);
                }
            }
        }
    }
}
