/*
 * Measures how long the screen stays on. A screen-on broadcast stamps the start time; a screen-off
 * broadcast stamps the end and, on a new thread, stores an activity entry with open, close and
 * duration through the phone repository, then raises two update flags in encrypted preferences.
 * The timestamps live in static fields, so all instances share them and each constructor resets
 * them.
 */
package ca.fenvomex.atlys.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import ca.fenvomex.atlys.data.dao.RealmPhone;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import java.util.Date;

public class ScreenTimeBroadcastReceiver extends BroadcastReceiver {
    public String TAG = "ScreenTimeBroadcastReceiver";
    public static boolean registerflag;

    public RealmPhone helper;
    /**
     * Static, so the values survive between broadcasts and are shared by all instances; each is in
     * milliseconds since the epoch.
     */
    public static long screenOnTime;
    public static long startScreenTime, endScreenTime;

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public ScreenTimeBroadcastReceiver() {
        registerflag = true;
        screenOnTime = 0;
        startScreenTime = System.currentTimeMillis();
        endScreenTime = System.currentTimeMillis();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            startScreenTime = System.currentTimeMillis();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            endScreenTime = System.currentTimeMillis();

            // screenOnTime still holds the previous entry's duration here; the new one is computed
            // on the background thread.
            Log.d(TAG, "New Screen Time Entry: " + screenOnTime);

            Thread background = new Thread() {
                public void run() {

                    try {
                        // Prepares a Looper only if the thread has none, as prepare throws when
                        // called twice on one thread.
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }

                        try {
                            preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
                            editor = preferences.edit();
                            helper = new RealmPhone(context);

                            DomainPhoneActivity activity = new DomainPhoneActivity();

                            activity.setOpen(new Date(startScreenTime));
                            activity.setClose(new Date(endScreenTime));

                            // For example, on at 1,000 ms and off at 61,000 ms gives a duration of
                            // 60,000 ms.
                            screenOnTime = endScreenTime - startScreenTime;
                            activity.setDuration(screenOnTime);

                            Date currentDate = new Date();
                            activity.setInsert(currentDate);
                            activity.setEdit(currentDate);

                            helper.update(activity);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        // Runs after the inner try, so the flags are written even when storing the
                        // entry failed, provided the editor was obtained.
                        editor.putBoolean(Constants.SCREEN_TIME_UPDATE, true);
                        editor.putBoolean(Constants.RECENT_UPDATE, true);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            background.start();
        }
    }
}
