/*
 * Stand-in for com.mapbox.mapboxsdk.Mapbox of the Mapbox maps SDK (a native renderer, not served
 * here): keeps the application context and the access token the app gives.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null || accessToken != null && !accessToken.equals(instance.accessToken)) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        }
        return instance;
    }

    public static String getAccessToken() {
        // Gives null before getInstance has been called, where the Mapbox SDK throws a
        // MapboxConfigurationException.
        return instance == null ? null : instance.accessToken;
    }
}
