/*
 * Stand-in for com.mapbox.mapboxsdk.location.modes.RenderMode of the Mapbox maps SDK (not served
 * here): the render mode the app uses.
 */
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int COMPASS = 4;

    private RenderMode() {
    }
}
