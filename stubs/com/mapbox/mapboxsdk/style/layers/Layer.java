/*
 * Stand-in for com.mapbox.mapboxsdk.style.layers.Layer of the Mapbox maps SDK (not served here):
 * a style layer known by its id, keeping the properties set on it by name.
 */
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    protected Object value(String name) {
        PropertyValue<?> property = properties.get(name);
        return property == null ? null : property.value;
    }
}
