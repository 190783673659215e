/*
 * Stand-in for com.mapbox.mapboxsdk.location.LocationComponent of the Mapbox maps SDK (not served
 * here): keeps its activation options, whether it is enabled, its camera and render modes and the
 * last location forced on it; like the SDK it must be activated before it is used.
 */
package com.mapbox.mapboxsdk.location;

import android.location.Location;

public final class LocationComponent {

    private LocationComponentActivationOptions options;
    private boolean enabled;
    private int cameraMode;
    private int renderMode;
    private Location lastLocation;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        this.options = options;
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivationState();
        enabled = isEnabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setCameraMode(int cameraMode) {
        checkActivationState();
        this.cameraMode = cameraMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setRenderMode(int renderMode) {
        checkActivationState();
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void forceLocationUpdate(Location location) {
        checkActivationState();
        lastLocation = location;
    }

    public Location getLastKnownLocation() {
        // Before activation this gives null, where the SDK throws IllegalStateException; after
        // activation it gives the last location passed to forceLocationUpdate, since no location
        // engine feeds it here.
        return options == null ? null : lastLocation;
    }

    private void checkActivationState() {
        if (options == null) {
            throw new IllegalStateException("The LocationComponent has to be activated with one of the LocationComponent#activateLocationComponent overloads before calling other methods");
        }
    }
}
