/*
 * Stand-in for com.mapbox.mapboxsdk.style.layers.LineLayer of the Mapbox maps SDK (not served
 * here): a line layer over a source, keeping its line properties (the map view draws with them).
 */
package com.mapbox.mapboxsdk.style.layers;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class LineLayer extends Layer {

    private final String sourceId;

    public LineLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public LineLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    /** A paint for the line: colour, width, opacity, cap, join and dashes as set. */
    public Paint paint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        Integer color = (Integer) value("line-color");
        paint.setColor(color == null ? 0xFF000000 : color);
        Float opacity = (Float) value("line-opacity");
        if (opacity != null) {
            // This replaces the colour's own alpha, where the SDK multiplies line-opacity with it.
            paint.setAlpha((int) (opacity * 255));
        }
        Float width = (Float) value("line-width");
        // Used as raw canvas pixels; the SDK scales line widths by the screen's pixel ratio.
        paint.setStrokeWidth(width == null ? 1f : width);
        paint.setStrokeCap("round".equals(value("line-cap")) ? Paint.Cap.ROUND
                : "square".equals(value("line-cap")) ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
        paint.setStrokeJoin("round".equals(value("line-join")) ? Paint.Join.ROUND
                : "bevel".equals(value("line-join")) ? Paint.Join.BEVEL : Paint.Join.MITER);
        Float[] dashes = (Float[]) value("line-dasharray");
        if (dashes != null && dashes.length >= 2) {
            float[] intervals = new float[dashes.length / 2 * 2];
            for (int i = 0; i < intervals.length; i++) {
                intervals[i] = dashes[i] * paint.getStrokeWidth();
            }
            paint.setPathEffect(new DashPathEffect(intervals, 0));
        }
        return paint;
    }
}
