/*
 * Shows stored location points as a line on a Mapbox map for one chosen day, and lets the user
 * pick another day from a date picker to redraw that line. onCreate picks a layout by theme, sets
 * up the navigation views, toolbar and drawer toggle, then asks for the map asynchronously.
 * onMapReady loads a theme-dependent style, draws today's route under the ids line-source and
 * linelayer, and then enables the location component. That step either requests location
 * permission or starts the location engine. updateLabel removes and re-adds the same two ids, so
 * every drawing path must agree on those names. Location fixes reach the map through a static
 * callback that holds the activity only weakly, and the share menu item sends a screenshot once
 * storage write permission is held.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.common.ImportExportUtils;
import ca.fenvomex.atlys.data.dao.RealmLocation;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.widgets.Widget;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom Activity to handle Route Map
 */

public class RouteMapActivity extends AppCompatActivity implements OnMapReadyCallback, PermissionsListener {

    /**
     * Holds the day the route is filtered by. It starts at the moment of creation, and the date
     * picker changes only its year, month and day fields.
     */
    public final Calendar myCalendar = Calendar.getInstance();
    public DrawerLayout drawerLayout;
    public Toolbar mTopToolbar;
    public NavigationView navigationView;
    public ActionBarDrawerToggle toggle;
    // Map variables
    public MapView mapView;
    public MapboxMap mapboxMap;
    public PermissionsManager permissionsManager;
    public LocationEngine locationEngine;
    /**
     * Built by the field initializer, so the same instance is registered in initLocationEngine and
     * later passed to removeLocationUpdates in onDestroy. Unregistering needs that identical
     * object.
     */
    public RouteMapActivityLocationCallback callback = new RouteMapActivityLocationCallback(
            this);
    // RealmHelper database
    public RealmLocation helper;
    // Shared Preferences variables
    public SharedPreferences preferences;
    // Textview
    public TextView edittext;
    //Widgets
    public ArrayList<Widget> widgets;

    public int index;

    public String TAG = "RouteMapActivity";

    /**
     * The drawer toggle gets the first look at every item, so the home button opens or closes the
     * drawer before the feedback and share ids are checked. Any other item falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }else if (id == R.id.navigation_feedback){
            startActivity(new Intent(RouteMapActivity.this, HelpCenterActivity.class));
            return true;
        }
        if(id == R.id.navigation_share){
            PopupMenu popup = new PopupMenu(RouteMapActivity.this, findViewById(R.id.navigation_share));
            // Force the popup menu to show its icons through reflection
            try {
                // Scans PopupMenu's own declared fields for one named mPopup and calls
                // setForceShowIcon(true) on it so the items show icons. If no such field exists
                // the loop just ends, and any reflection failure is printed, so the popup opens in
                // either case.
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            popup.getMenuInflater().inflate(R.menu.dash_print_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Items are matched by visible title rather than id, so these strings must
                    // equal the titles in dash_print_menu exactly.
                    if(item.getTitle().equals("Print Widget")){
                        try {
                            isStoragePermissionGrantedRoute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(item.getTitle().equals("Add Chart")){
                        // Finishing here removes the route map from the back stack, so backing out
                        // of the library does not return to it.
                        Intent intent = new Intent(getApplicationContext(), LibraryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    return true;
                }
            });
            popup.show();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Initialize the Maps Location Engine, which interacts with the plugin's fine and
     * coarse location providers.
     */
    @SuppressLint("MissingPermission")
    private void initLocationEngine() {
        // Reached only from enableLocationComponent after location permission is confirmed, which
        // is why the missing-permission lint warning is suppressed on this method.
        locationEngine = LocationEngineProvider.getBestLocationEngine(this);

        // Asks for high-accuracy fixes every DEFAULT_INTERVAL_IN_MILLISECONDS, and lets the engine
        // hold results back for at most DEFAULT_MAX_WAIT_TIME.
        LocationEngineRequest request = new LocationEngineRequest.Builder(Constants.DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(Constants.DEFAULT_MAX_WAIT_TIME).build();

        // Updates are delivered on the main looper, so the callback can show toasts and touch the
        // map directly. getLastLocation then sends one immediate fix through the same callback
        // without waiting for the first interval.
        locationEngine.requestLocationUpdates(request, callback, getMainLooper());
        locationEngine.getLastLocation(callback);
    }

    /**
     * Returns nothing. If storage write permission is already held it shares a screenshot at once;
     * otherwise it requests the permission with request code 1, and onRequestPermissionsResult
     * repeats the share steps when that code comes back granted.
     */
    public void isStoragePermissionGrantedRoute() {
        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG,"Permission is granted");
            // Installs a VM policy built with no checks enabled, replacing whatever policy was
            // active before the screenshot URI is handed to another app.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            //Intent to share screenshot on social media
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // StringUtils.capitalize only upper-cases the first character, so "Route_Map" is
            // passed through unchanged as the screenshot name.
            share.putExtra(Intent.EXTRA_STREAM,
                    new ImportExportUtils(getApplicationContext(), this).takeScreenshot(StringUtils.capitalize("Route_Map")));
            // The wildcard type lets any app that accepts ACTION_SEND appear in the chooser, which
            // is shown with no title.
            share.setType("*/*");

            startActivity(Intent.createChooser(share, null));
        } else {

            Log.v(TAG,"Permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Callback for the Location Engine Loader to allow outcome based tasks to be performed
     * after a Location Engine result has been returned or if an exception occurs.
     */
    public static class RouteMapActivityLocationCallback
            implements LocationEngineCallback<LocationEngineResult> {

        /**
         * The location engine keeps this callback registered, so the activity is held only weakly
         * and can be collected after it is destroyed. Each method checks the reference before
         * touching the activity.
         */
        public final WeakReference<RouteMapActivity> activityWeakReference;

        public RouteMapActivityLocationCallback(RouteMapActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location has changed.
         *
         * @param result the LocationEngineResult object which has the last known location within it.
         */
        @Override
        public void onSuccess(LocationEngineResult result) {
            RouteMapActivity activity = activityWeakReference.get();

            if (activity != null) {
                Location location = result.getLastLocation();

                // A result can carry no location. Returning here skips both the toast and the map
                // update.
                if (location == null) {
                    return;
                }

                Toast.makeText(activity, String.format(activity.getString(R.string.new_location),
                        String.valueOf(result.getLastLocation().getLatitude()),
                        String.valueOf(result.getLastLocation().getLongitude())),
                        Toast.LENGTH_SHORT).show();

                // Pass the new location to the Maps SDK's LocationComponent
                if (activity.mapboxMap != null && result.getLastLocation() != null) {
                    // mapboxMap stays null until onMapReady runs, so early fixes only produce the
                    // toast. The component is activated with useDefaultLocationEngine(false), so
                    // this forced update is its only source of positions, and the TRACKING camera
                    // follows each one.
                    LocationComponent locationComponent = activity.mapboxMap.getLocationComponent();
                    Location lastLocation = result.getLastLocation();
                    locationComponent.forceLocationUpdate(lastLocation);
                }
            }
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location can not be captured
         *
         * @param exception the exception message
         */
        @Override
        public void onFailure(@NonNull Exception exception) {
            // The log line is written even after the activity is gone. The toast needs a live
            // activity.
            Log.d("LocationChangeActivity", exception.getLocalizedMessage());
            RouteMapActivity activity = activityWeakReference.get();
            if (activity != null) {
                Toast.makeText(activity, exception.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The collection passed in only decides whether anything is drawn, through its size check; the
     * geometry always comes from helper.locationToArraylist(). It draws a solid blue line of width
     * 70 with square caps and miter joins, unlike the dashed red style used elsewhere. The style
     * must not already hold line-source or linelayer, because it rejects a second source or layer
     * with the same id.
     */
    private void drawLines(@NonNull final FeatureCollection featureCollection) {
        if (mapboxMap != null) {
            Style.OnStyleLoaded styleLoadedCallback = new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {

                    if (featureCollection.features().size() > 0) {
                        // Create the LineString from the stored locations and add it as a GeoJSON source
                        style.addSource(
                                new GeoJsonSource("line-source",
                                        FeatureCollection.fromFeatures(new Feature[]{
                                                Feature.fromGeometry(LineString.fromLngLats(helper.locationToArraylist()))})));

                        style.addLayer(
                                new LineLayer("linelayer", "line-source").withProperties(
                                        PropertyFactory.lineCap("square"),
                                        PropertyFactory.lineJoin("miter"),
                                        PropertyFactory.lineOpacity(0.7f),
                                        PropertyFactory.lineWidth(70f),
                                        PropertyFactory.lineColor(Color.parseColor("#3bb2d0"))
                                )
                        );

                        Log.d("drawLines", "Lines Drawn");
                    }
                }
            };
            // Run now if the style is fully loaded, otherwise wait for it
            // The callback runs now if the style is already fully loaded. Otherwise it is queued
            // to run once loading finishes.
            mapboxMap.getStyle(styleLoadedCallback);
        }
    }

    /**
     * Runs after the date picker sets myCalendar. Formatting with dd/MM/yy and parsing the result
     * back drops the time, so a pick made at 14:35 yields objDate at 00:00 of that day in the
     * default time zone, and that Date is what the helper filters on. The two-digit year is read
     * back within SimpleDateFormat's window of 80 years before to 20 years after now.
     */
    private void updateLabel() {
        // Everything sits in one try block. If the style has not loaded, getStyle() returns null
        // and the first removeLayer throws; the exception is printed after the label already shows
        // the new date, and the old line stays on the map.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.US);
            Date objDate = sdf.parse(sdf.format(myCalendar.getTime()));

            edittext.setText(sdf.format(myCalendar.getTime()));
            // Remove the previous layer and source before redrawing the route
            mapboxMap.getStyle().removeLayer("linelayer");
            // To remove layers and sources from the memory
            mapboxMap.getStyle().removeSource("line-source");

            // The layer and source were removed first because ids must be unique within a style.
            // Reusing line-source lets the new layer bind to it by the same name.
            mapboxMap.getStyle().addSource(
                    new GeoJsonSource("line-source",
                            FeatureCollection.fromFeatures(new Feature[]{
                                    Feature.fromGeometry(LineString.fromLngLats(helper.locationToArraylistWithDateFilter(objDate)))})));

            // A dash array of {0.01, 2}, measured in line widths, combined with round caps, turns
            // each tiny dash into a dot about 7 wide, with dots spaced roughly two line widths
            // apart.
            mapboxMap.getStyle().addLayer(
                    new LineLayer("linelayer", "line-source").withProperties(
                            PropertyFactory.lineCap("round"),
                            PropertyFactory.lineJoin("round"),
                            PropertyFactory.lineDasharray(new Float[]{0.01f, 2f}),
                            PropertyFactory.lineOpacity(0.7f),
                            PropertyFactory.lineWidth(7f),
                            PropertyFactory.lineColor(Color.parseColor("#e55e5e"))
                    )
            );

            Log.d("drawLines", "Lines Drawn");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RouteMapActivity() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The default handling finishes this screen, and DashboardActivity is then started as a new
     * activity. The toolbar navigation tap also comes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Mapbox Access Token
        Mapbox.getInstance(getApplicationContext(), "YOUR_MAPBOX_ACCESS_TOKEN");

        // Preferences must be loaded before setContentView because the APP_THEME value, defaulting
        // to Light, chooses the layout.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        // Setting activity content view to inflate layouts with map view
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_route_map_dark);
        } else {
            setContentView(R.layout.activity_route_map);
        }

        // Analytics collection is turned on only when CRASH_REPORT is true, and it is off when the
        // key is unset.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } else {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_route_map);
        NavView.populateBottomNav(getApplicationContext(), this, bottomNavigationView);

        // Side Menu
        navigationView = (NavigationView) findViewById(R.id.nav_view_route_map);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        // Top Navigation
        mTopToolbar = (Toolbar) findViewById(R.id.toolbarRouteMap);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_route_map);

        // syncState matches the toggle's indicator to the drawer's current open or closed state
        // after the listener is attached.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        setSupportActionBar(mTopToolbar);

        if (getSupportActionBar() != null) {
            // Sets Application Toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Overrides the default Material icons with a custom drawable
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Route History");
        }

        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Only year, month and day are replaced, so the time of day left over from
                // creation remains; updateLabel drops it anyway.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        edittext = (TextView) findViewById(R.id.txtCurrentDate);
        edittext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on myCalendar's current values, so each new pick starts from
                // the previous choice.
                new DatePickerDialog(RouteMapActivity.this, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Set up the map view; data is added once the map and its style are ready
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView must get the saved state here before getMapAsync. Every lifecycle callback
        // below forwards to it after the superclass call.
        mapView.onCreate(savedInstanceState);

        // Assigned before getMapAsync, so the style callback in onMapReady, which reads helper,
        // finds it already set.
        helper = new RealmLocation(getApplicationContext());

        mapView.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_dark, menu);
        } else {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationEngine stays null when location permission was never granted, so there is
        // nothing to unregister in that case.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(callback);
        }
        mapView.onDestroy();
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
        // Called by the PermissionsManager when the user should be told why location access is
        // asked for.
        Toast.makeText(this, R.string.user_location_permission_explanation, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        // The map is stored first because the location callback and onPermissionResult read this
        // field.
        this.mapboxMap = mapboxMap;

        // Dark theme selects a night traffic style and any other value selects the streets style.
        // The route and the location component are set up only inside the loaded callback.
        mapboxMap.setStyle(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")
                        ? "mapbox://styles/mapbox/traffic-night-v2" : "mapbox://styles/mapbox/streets-v11"
                , new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {

                        // new Date() filters to the current day, the same day myCalendar starts
                        // on.
                        style.addSource(
                                new GeoJsonSource("line-source",
                                        FeatureCollection.fromFeatures(new Feature[]{
                                                Feature.fromGeometry(LineString.fromLngLats(helper.locationToArraylistWithDateFilter(new Date())))})));

                        style.addLayer(
                                new LineLayer("linelayer", "line-source").withProperties(
                                        PropertyFactory.lineCap("round"),
                                        PropertyFactory.lineJoin("round"),
                                        PropertyFactory.lineDasharray(new Float[]{0.01f, 2f}),
                                        PropertyFactory.lineOpacity(0.7f),
                                        PropertyFactory.lineWidth(7f),
                                        PropertyFactory.lineColor(Color.parseColor("#e55e5e"))
                                )
                        );

                        Log.d("drawLines", "Lines Drawn");
                        // Enabled last because the activation options need the fully loaded style
                        // that this callback receives.
                        enableLocationComponent(style);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            // getStyle() returns null if no style has finished loading. In that case the component
            // is enabled later from onMapReady's style callback.
            if (mapboxMap.getStyle() != null) {
                enableLocationComponent(mapboxMap.getStyle());
            }
        } else {
            // Refusing location permission closes the screen.
            Toast.makeText(this, R.string.user_location_permission_not_granted, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissionsToExplain, @NonNull int[] grantResults) {
        // The manager only exists when location permission had to be requested
        if (permissionsManager != null) {
            permissionsManager.onRequestPermissionsResult(requestCode, permissionsToExplain, grantResults);
        }
        // Only request code 1 with its first result granted triggers the share. A refused storage
        // request does nothing here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            //Intent to share screenshot on social media
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM,
                    new ImportExportUtils(getApplicationContext(), this).takeScreenshot(StringUtils.capitalize("Route_Map")));
            share.setType("*/*");

            startActivity(Intent.createChooser(share, null));
        }
    }

    /**
     * Needs a loaded style. With permission it activates the component on that style without its
     * own engine, shows it with a compass render and a tracking camera, then starts this
     * activity's engine to feed it. Without permission it asks through a PermissionsManager, and
     * onPermissionResult calls back here on grant.
     */
    @SuppressWarnings({"MissingPermission"})
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
        // Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(this)) {

            // Activate the Maps LocationComponent to show user location

            LocationComponent locationComponent = mapboxMap.getLocationComponent();

            // The activation options need a fully loaded style

            // Set the LocationComponent activation options
            LocationComponentActivationOptions locationComponentActivationOptions = LocationComponentActivationOptions.builder(this, loadedMapStyle).useDefaultLocationEngine(false).build();

            // Activate with the LocationComponentActivationOptions object
            locationComponent.activateLocationComponent(locationComponentActivationOptions);

            // Enable to make component visible
            locationComponent.setLocationComponentEnabled(true);

            // Set the component's camera mode
            locationComponent.setCameraMode(CameraMode.TRACKING);

            // Set the component's render mode
            locationComponent.setRenderMode(RenderMode.COMPASS);

            // Started after activation, so forced updates from the callback reach a component that
            // is already active.
            initLocationEngine();
        } else {
            // Kept in a field so onRequestPermissionsResult can hand the system's answer to it.
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView writes its own state into the same bundle that onCreate later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }
}
