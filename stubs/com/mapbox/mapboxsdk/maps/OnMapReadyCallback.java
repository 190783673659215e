/*
 * Stand-in for com.mapbox.mapboxsdk.maps.OnMapReadyCallback of the Mapbox maps SDK (not served
 * here): told when a MapView's map is ready.
 */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
