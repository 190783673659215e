/*
 * Records the device location in Realm when GPS access is enabled, and then builds route data from
 * the stored locations. doWork checks the flag, calls getLocation, sets the location and recent
 * update flags, and starts a thread that asks RealmRoute to insert routes. getLocation stores the
 * last known location and also asks for high-accuracy updates on the main looper. The callback
 * removes itself on the first result and inserts each location from that result on its own thread.
 * The static fields hold the latest registered callback, so a new run cancels an earlier request
 * that never got a fix.
 */
package ca.fenvomex.atlys.worker;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ca.fenvomex.atlys.data.dao.RealmLocation;
import ca.fenvomex.atlys.data.dao.RealmRoute;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationWorker extends Worker {

    public FusedLocationProviderClient mFusedLocationClient;
    public Context context;
    public LocationCallback locationCallback;
    public RealmLocation helper;
    public LocationRequest locationRequest;
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;
    // Updates registered by the latest run; a later run stops them before asking again.
    private static FusedLocationProviderClient activeClient;
    private static LocationCallback activeCallback;

    public LocationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        editor = preferences.edit();
        helper = new RealmLocation(context);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // The request asks for high accuracy, every 10 seconds at most 5 seconds apart. Because
        // the callback removes itself, only the first result is used.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                Log.d("isLocationAvailable =  ", String.valueOf(locationAvailability.isLocationAvailable()));
            }

            @Override
            public void onLocationResult(final LocationResult locationResult) {
                // One fresh fix per run: the updates asked for in getLocation stop here.
                mFusedLocationClient.removeLocationUpdates(this);

                // The callback runs on the main looper, so the Realm inserts move to a separate
                // thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Log.d("myTag", "Looking for Location Result");
                            if (locationResult == null) {
                                Log.d("myTag", "Location result null");
                                return;
                            }
                            for (Location location : locationResult.getLocations()) {
                                if (location != null) {
                                    Log.d("myTag", "Received Results");
                                    // insert reports success as a boolean. In this branch only a
                                    // failed insert sets RECENT_UPDATE.
                                    if (helper.insert(location)) {
                                        Log.d("Location Service", "Insertion Successful");
                                    } else {
                                        Log.d("Location Service", "Insertion Unsuccessful");
                                        try {
                                            editor.putBoolean(Constants.RECENT_UPDATE, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        editor.apply();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            }
        };
    }

    @NonNull
    @Override
    public Result doWork() {

        if (preferences.getBoolean(Constants.GPS_ACCSES, false)) {
            getLocation();
            // The route thread is built here but started only after the flags are applied. It does
            // not wait for the fix requested in getLocation.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        RealmRoute helper1 = new RealmRoute(context);
                        helper1.insertDataFromLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                editor.putBoolean(Constants.LOCATION_UPDATE, true);
                editor.putBoolean(Constants.RECENT_UPDATE, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.apply();
            thread.start();
            // Success is returned at once, and any fresh fix is delivered later through
            // locationCallback.
            return Result.success();
        } else
            return Result.failure();
    }

    private void getLocation() {
        try {
            // Location work goes ahead when either fine or coarse permission is granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("Location Service", "GPS Access Denied");
            } else {
                // The last known location is stored separately from the update request, so one run
                // can insert two fixes.
                mFusedLocationClient.getLastLocation().addOnCompleteListener(task -> {
                    Log.d("myTag", "Received Results");
                    Log.d("Location Service", !helper.insert(task.getResult()) ? "Insertion Unsuccessful" : "Insertion Successful");
                });
                // Locking on the class guards the static pair across concurrent workers. The
                // previous run's updates are removed before this run's client and callback are
                // recorded.
                synchronized (LocationWorker.class) {
                    if (activeClient != null && activeCallback != null) {
                        activeClient.removeLocationUpdates(activeCallback);
                    }
                    activeClient = mFusedLocationClient;
                    activeCallback = locationCallback;
                }
                // Passing the main looper delivers results on the main thread.
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
