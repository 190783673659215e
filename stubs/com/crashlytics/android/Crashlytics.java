/*
 * Stand-in for Fabric's Crashlytics (served only by Fabric's own repository, not here): the
 * breadcrumbs and keys the app records go to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String msg) {
        // This only writes to logcat, while Crashlytics keeps the message for the crash report.
        Log.i(TAG, msg);
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, key + "=" + value);
    }
}
