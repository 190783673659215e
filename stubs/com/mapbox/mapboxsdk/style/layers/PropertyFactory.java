/*
 * Stand-in for com.mapbox.mapboxsdk.style.layers.PropertyFactory of the Mapbox maps SDK (not
 * served here): the line properties the app sets, under the style specification's names.
 */
package com.mapbox.mapboxsdk.style.layers;

public class PropertyFactory {

    public static PropertyValue<String> lineCap(String value) {
        return new PropertyValue<>("line-cap", value);
    }

    public static PropertyValue<String> lineJoin(String value) {
        return new PropertyValue<>("line-join", value);
    }

    public static PropertyValue<Float> lineOpacity(Float value) {
        return new PropertyValue<>("line-opacity", value);
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static PropertyValue<Integer> lineColor(int value) {
        return new PropertyValue<>("line-color", value);
    }

    public static PropertyValue<Float[]> lineDasharray(Float[] value) {
        return new PropertyValue<>("line-dasharray", value);
    }
}
