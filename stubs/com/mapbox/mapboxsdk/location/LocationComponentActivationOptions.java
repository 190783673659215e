/*
 * Stand-in for com.mapbox.mapboxsdk.location.LocationComponentActivationOptions of the Mapbox maps
 * SDK (not served here): the context, fully loaded style and engine choice a LocationComponent is
 * activated with.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {

    private final Context context;
    private final Style style;
    private final boolean useDefaultLocationEngine;

    private LocationComponentActivationOptions(Context context, Style style, boolean useDefaultLocationEngine) {
        this.context = context;
        this.style = style;
        this.useDefaultLocationEngine = useDefaultLocationEngine;
    }

    public static Builder builder(Context context, Style fullyLoadedMapStyle) {
        return new Builder(context, fullyLoadedMapStyle);
    }

    public Context context() {
        return context;
    }

    public Style style() {
        return style;
    }

    public boolean useDefaultLocationEngine() {
        return useDefaultLocationEngine;
    }

    /**
     * Unlike the SDK's builder, this one cannot take a location engine, an engine request,
     * component options or a style resource; only the default-engine flag is kept.
     */
    public static class Builder {
        private final Context context;
        private final Style style;
        private boolean useDefaultLocationEngine = true;

        Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public Builder useDefaultLocationEngine(boolean useDefaultLocationEngine) {
            this.useDefaultLocationEngine = useDefaultLocationEngine;
            return this;
        }

        public LocationComponentActivationOptions build() {
            if (style == null) {
                throw new NullPointerException("Style in LocationComponentActivationOptions is null. Make sure the Style object isn't null. Wait for the map to fully load before passing the Style object to LocationComponentActivationOptions.");
            }
            if (!style.isFullyLoaded()) {
                throw new IllegalArgumentException("Style in LocationComponentActivationOptions isn't fully loaded. Wait for the map to fully load before passing the Style object to LocationComponentActivationOptions.");
            }
            return new LocationComponentActivationOptions(context, style, useDefaultLocationEngine);
        }
    }
}
