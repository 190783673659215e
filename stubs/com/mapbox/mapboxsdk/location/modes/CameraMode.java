/*
 * Stand-in for com.mapbox.mapboxsdk.location.modes.CameraMode of the Mapbox maps SDK (not served
 * here): the camera mode the app uses.
 */
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int TRACKING = 24;

    private CameraMode() {
    }
}
