/*
 * Stand-in for com.mapbox.mapboxsdk.maps.MapView of the Mapbox maps SDK (a native renderer, not
 * served here): a plain view with the activity lifecycle calls; after onCreate it hands its
 * MapboxMap to getMapAsync callbacks on the main thread, and draws the line layers of the loaded
 * style (their GeoJSON line points fitted to the view) and the last forced location.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapboxMap mapboxMap;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapboxMap = new MapboxMap(this);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(() -> {
            // If onCreate has not run by the time this posted task runs, the callback is dropped
            // for good, where the SDK keeps callbacks until its map is ready.
            if (!destroyed && mapboxMap != null) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    /**
     * These lifecycle calls, down to onSaveInstanceState, do nothing here; in the SDK they drive
     * the renderer and save the map's camera state into the Bundle.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    void queue(Runnable task) {
        handler.post(() -> {
            if (!destroyed) {
                task.run();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Style style = mapboxMap == null ? null : mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        canvas.drawColor(style.getUri().contains("night") ? Color.rgb(40, 44, 52) : Color.rgb(232, 232, 224));
        List<List<Point>> lines = new ArrayList<>();
        List<Paint> paints = new ArrayList<>();
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Layer layer : style.getLayers()) {
            if (layer instanceof LineLayer) {
                List<Point> points = style.linePoints(((LineLayer) layer).getSourceId());
                for (Point p : points) {
                    minLat = Math.min(minLat, p.latitude());
                    maxLat = Math.max(maxLat, p.latitude());
                    minLng = Math.min(minLng, p.longitude());
                    maxLng = Math.max(maxLng, p.longitude());
                }
                lines.add(points);
                paints.add(((LineLayer) layer).paint());
            }
        }
        double spanLat = Math.max(maxLat - minLat, 1e-6), spanLng = Math.max(maxLng - minLng, 1e-6);
        float w = getWidth() * 0.8f, h = getHeight() * 0.8f;
        for (int i = 0; i < lines.size(); i++) {
            Path path = new Path();
            for (Point p : lines.get(i)) {
                float x = getWidth() * 0.1f + (float) ((p.longitude() - minLng) / spanLng) * w;
                float y = getHeight() * 0.9f - (float) ((p.latitude() - minLat) / spanLat) * h;
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paints.get(i));
        }
        Location location = mapboxMap.getLocationComponent().getLastKnownLocation();
        if (location != null && !lines.isEmpty()) {
            Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
            dot.setColor(Color.rgb(30, 136, 229));
            canvas.drawCircle(getWidth() * 0.1f + (float) ((location.getLongitude() - minLng) / spanLng) * w,
                    getHeight() * 0.9f - (float) ((location.getLatitude() - minLat) / spanLat) * h, 12, dot);
        }
    }
}
