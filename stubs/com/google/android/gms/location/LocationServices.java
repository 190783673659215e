/*
 * Stand-in for play-services-location's LocationServices: the real fused provider needs Google
 * Play services on the device ("LocationServices.API is not available on this device" here), so
 * this one hands on to the platform LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
