/*
 * Stand-in for com.mapbox.mapboxsdk.style.sources.GeoJsonSource of the Mapbox maps SDK (not served
 * here): holds the GeoJSON features it is given and hands them back when queried.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {

    private final FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    /** The held features; the stand-in has no expression engine, so a filter is not applied. */
    public List<Feature> querySourceFeatures(Expression filter) {
        return features == null || features.features() == null ? new ArrayList<>() : new ArrayList<>(features.features());
    }
}
