/*
 * Stand-in for play-services-location's LocationCallback: receives the fixes and availability
 * changes of a location request.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
