/*
 * Stand-in for com.mapbox.mapboxsdk.maps.Style of the Mapbox maps SDK (not served here): the
 * style URI and the sources and layers the app adds and removes, by id.
 */
package com.mapbox.mapboxsdk.maps;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {

    private final String uri;
    private final MapView mapView;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    boolean fullyLoaded;

    Style(String uri, MapView mapView) {
        this.uri = uri;
        this.mapView = mapView;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public void addSource(Source source) {
        validateState("addSource");
        // A duplicate id throws IllegalStateException here, where the SDK throws
        // CannotAddSourceException; for layers the SDK throws CannotAddLayerException.
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
        mapView.invalidate();
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public boolean removeSource(String id) {
        validateState("removeSource");
        mapView.invalidate();
        return sources.remove(id) != null;
    }

    public void addLayer(Layer layer) {
        validateState("addLayer");
        if (layers.containsKey(layer.getId())) {
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.put(layer.getId(), layer);
        mapView.invalidate();
    }

    public Layer getLayer(String id) {
        return layers.get(id);
    }

    public boolean removeLayer(String id) {
        validateState("removeLayer");
        mapView.invalidate();
        return layers.remove(id) != null;
    }

    private void validateState(String methodCall) {
        if (!fullyLoaded) {
            throw new IllegalStateException(String.format("Calling %s when a newer style is loading/has loaded.", methodCall));
        }
    }

    List<Layer> getLayers() {
        return new ArrayList<>(layers.values());
    }

    List<Point> linePoints(String sourceId) {
        List<Point> points = new ArrayList<>();
        Source source = sources.get(sourceId);
        if (source instanceof GeoJsonSource) {
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (feature.geometry() instanceof LineString) {
                    points.addAll(((LineString) feature.geometry()).coordinates());
                }
            }
        }
        return points;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
