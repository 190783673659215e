/*
 * Stand-in for com.mapbox.mapboxsdk.style.layers.PropertyValue of the Mapbox maps SDK (not served
 * here): a layer property, its name and value.
 */
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
