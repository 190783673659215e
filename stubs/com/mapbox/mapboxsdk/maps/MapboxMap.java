/*
 * Stand-in for com.mapbox.mapboxsdk.maps.MapboxMap of the Mapbox maps SDK (not served here):
 * loads a style by its URI (on the main thread, as the renderer would once the style arrives),
 * hands it to the style callbacks, and owns the map's LocationComponent.
 */
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    private final MapView mapView;
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<Style.OnStyleLoaded> awaitingStyleGetters = new ArrayList<>();
    private Style style;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setStyle(final String uri, final Style.OnStyleLoaded callback) {
        final Style loading = new Style(uri, mapView);
        // The previous style keeps fullyLoaded set, so its add and remove calls still work; the
        // SDK clears the old style at this point, so those calls throw.
        style = loading;
        mapView.queue(() -> {
            if (style != loading) {
                return;
            }
            loading.fullyLoaded = true;
            if (callback != null) {
                callback.onStyleLoaded(loading);
            }
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyleGetters);
            awaitingStyleGetters.clear();
            for (Style.OnStyleLoaded getter : waiting) {
                getter.onStyleLoaded(loading);
            }
            mapView.invalidate();
        });
    }

    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (style != null && style.isFullyLoaded()) {
            onStyleLoaded.onStyleLoaded(style);
        } else {
            awaitingStyleGetters.add(onStyleLoaded);
        }
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }
}
