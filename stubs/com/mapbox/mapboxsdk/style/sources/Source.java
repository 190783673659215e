/*
 * Stand-in for com.mapbox.mapboxsdk.style.sources.Source of the Mapbox maps SDK (not served here):
 * a map data source known by its id.
 */
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
