/*
 * Copies Google Fit history for the signed-in account into the local Realm health store. doWork
 * calls manualUpdate, which goes ahead only when the Fit access flag is set and the Wi-Fi-only
 * setting allows the current connection. It then calls readData and sets the Fit and recent update
 * flags. readData picks a start point from the newest stored entry, or two months back when there
 * is none, and asks the History API for daily aggregates of many fitness types. On success it
 * hands the buckets or the raw data sets to RealmHealth on a new thread, so the read and the store
 * finish after doWork has returned.
 */
package ca.fenvomex.atlys.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ca.fenvomex.atlys.common.CheckConnection;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmHealth;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.domain.model.Constants;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FitWorker extends Worker {

    public String TAG = "FitWorker";
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Context context;
    public RealmHealth helper;
    public boolean recentUpdate;

    public FitWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        editor = preferences.edit();
        this.context = context;
        helper = new RealmHealth(this.context);
    }

    /**
     * Returns success whatever manualUpdate did, including when Fit access is off or the read is
     * skipped.
     */
    @NonNull
    @Override
    public Result doWork() {
        manualUpdate();
        Log.d("Fit Worker", "Worker Started");
        return Result.success();
    }

    public void manualUpdate()
    {
        Log.d("Fit Worker", "Event checking access");
        if (preferences.getBoolean(Constants.FIT_ACCESS, false)) {
            // The read is skipped only when Wi-Fi-only is on and the device has just a mobile
            // connection. With Wi-Fi-only on and only mobile data, no read happens and both flags
            // stay as they were.
            if (!preferences.getBoolean(Constants.WIFI_ONLY, false) || !CheckConnection.isOnlyMobileConn(context)) {
                Log.d("Fit Worker", "Running event");
                readData(context, helper);
                try {
                    editor.putBoolean(Constants.FIT_UPDATE, true);
                    editor.putBoolean(Constants.RECENT_UPDATE, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                editor.apply();
            }
        }
    }

    /**
     * This method is static, so it can run with any RealmHealth helper. Any exception thrown while
     * the range and the request are built is caught below and printed.
     */
    public static void readData(Context context, RealmHealth helper) {

        try {
            final Calendar today = Calendar.getInstance();
            final Date now = new Date();
            // This is the newest "start" value among the DomainHealth entries, and a value of 0 is
            // treated as an empty store.
            long mostRecentEntry = BasicRealm.getMostRecentEntry(DomainHealth.class, "start");
            final long compareEntry = mostRecentEntry;
            // This call gets the value from before the clamp below, even when the stored entry
            // lies after the current time.
            helper.dropEntriesIfNotEdited(new Date(compareEntry));
            // Clamping to now keeps the range start from falling after its end.
            if (mostRecentEntry > now.getTime())
                mostRecentEntry = now.getTime();
            final long startTime;
            // With no stored data, the range reaches back two calendar months. For example, a run
            // on day 15 of a month starts on day 15 two months earlier, at the same time of day.
            if (mostRecentEntry == 0) {
                Log.e("History", "No Recent Health Data");
                today.setTime(new Date());
                today.add(Calendar.MONTH, -2);
                startTime = today.getTimeInMillis();
            } else {
                today.setTime(new Date(mostRecentEntry));
                startTime = today.getTimeInMillis();
            }
            // The same Calendar is reused to give the range end, which is the current moment.
            today.setTime(now);
            long endTime = today.getTimeInMillis();
            // Only the start goes through DateConversion.atStartOfDay, and the end stays at now,
            // so the last one-day bucket covers just part of today.
            long startTimeAdjusted = DateConversion.atStartOfDay(new Date(startTime)).getTime();

            Log.e("History", "Range Start: " + new Date(startTimeAdjusted));
            Log.e("History", "Range End: " + new Date(endTime));

            // Estimated step source is built but not used by the request below
            new DataSource.Builder()
                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setType(DataSource.TYPE_DERIVED)
                    .setStreamName("estimated_steps")
                    .setAppPackageName("com.google.android.gms")
                    .build();

            // Twelve data types are aggregated into one-day buckets over the adjusted range.
            DataReadRequest readRequest =
                    new DataReadRequest.Builder()
                            .aggregate(DataType.TYPE_ACTIVITY_SEGMENT)
                            .aggregate(DataType.TYPE_CALORIES_EXPENDED)
                            .aggregate(DataType.TYPE_ACTIVITY_SAMPLES)
                            .aggregate(DataType.TYPE_CYCLING_PEDALING_CADENCE)
                            .aggregate(DataType.TYPE_CYCLING_WHEEL_RPM)
                            .aggregate(DataType.TYPE_SPEED)
                            .aggregate(DataType.TYPE_HEART_RATE_BPM)
                            .aggregate(DataType.TYPE_POWER_SAMPLE)
                            .aggregate(DataType.TYPE_DISTANCE_DELTA)
                            .aggregate(DataType.TYPE_STEP_COUNT_CADENCE)
                            .aggregate(DataType.TYPE_STEP_COUNT_DELTA)
                            .aggregate(DataType.TYPE_WEIGHT)
                            .bucketByTime(1, TimeUnit.DAYS)
                            .setTimeRange(startTimeAdjusted, endTime, TimeUnit.MILLISECONDS)
                            .build();

            // The request uses the last signed-in Google account. Task listeners added without an
            // executor run on the main thread, which is why the Realm writes below move to their
            // own thread.
            Task<DataReadResponse> response = Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .readData(readRequest)
                    .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                        @Override
                        public void onSuccess(DataReadResponse dataReadResponse) {
                            // Buckets take precedence, and data sets are used only when no bucket
                            // came back. When both are empty, nothing is stored.
                            if (dataReadResponse.getBuckets().size() > 0) {
                                Log.e("History", "Number of buckets: " + dataReadResponse.getBuckets().size());
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A newly created thread has no Looper, so one is
                                            // prepared before the Realm call, and its loop is
                                            // never started.
                                            if (Looper.myLooper() == null)
                                                Looper.prepare();

                                            helper.updateDataWithBuckets(dataReadResponse.getBuckets());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            } else if (dataReadResponse.getDataSets().size() > 0) {
                                Log.e("History", "Number of returned DataSets: " + dataReadResponse.getDataSets().size());
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (Looper.myLooper() == null)
                                                Looper.prepare();

                                            helper.updateDataWithDataSets(dataReadResponse.getDataSets());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            }
                        }
                    });


            // A failed read is only logged. The update flags were already set by manualUpdate, and
            // nothing retries the read.
            response.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("FitWorker", "There was a problem reading the data.", e);
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
