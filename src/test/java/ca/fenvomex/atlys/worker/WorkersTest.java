/*
 * Robolectric tests that run each background worker once through WorkManager on data prepared in
 * the test, then check the Realm rows and preference flags it leaves. setUp starts a fresh
 * WorkManager and then opens the preferences. Realm is opened last because startRealm takes those
 * preferences. run enqueues a one-time request named after the worker with REPLACE, so a pending
 * run of the same worker is replaced. Each test then polls with Host.await until the expected row
 * counts appear.
 */
package ca.fenvomex.atlys.worker;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.dao.RealmLocation;
import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainLocation;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.domain.model.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background workers run by WorkManager on data made here. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private static final long MINUTE = 60_000, DAY = 1440 * MINUTE;
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.startWorkManager();
        prefs = PreferenceMethods.getEncryptedSharedPreferences(app);
        RealmBackupRestore.startRealm(app, prefs);
    }

    private void run(Class<? extends androidx.work.Worker> worker) {
        WorkManager.getInstance(app).enqueueUniqueWork(worker.getSimpleName(), ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(worker).build());
    }

    @Test
    public void fitWorkerStoresRecordedPointsAggregatedPerDay() throws Exception {
        // Start of the local day two days ago, so that minute offsets from it stay inside that
        // day.
        long day1 = DateConversion.atStartOfDay(new Date(System.currentTimeMillis() - 2 * DAY)).getTime();
        File history = new File(app.getFilesDir(), "recorded.csv");
        try (FileWriter out = new FileWriter(history)) {
            // Each line holds the type, the start and end in milliseconds, and field=value. On
            // day1 there are 1200 steps (09:00–09:20) and 800 steps (10:00–10:10), a total of
            // 2000. The next day has 500 steps. Heart rates of 60 and 90 both fall on day1 and
            // average 75.
            out.write("com.google.step_count.delta," + (day1 + 540 * MINUTE) + "," + (day1 + 560 * MINUTE) + ",steps=1200\n"
                    + "com.google.step_count.delta," + (day1 + 600 * MINUTE) + "," + (day1 + 610 * MINUTE) + ",steps=800\n"
                    + "com.google.step_count.delta," + (day1 + DAY + 600 * MINUTE) + "," + (day1 + DAY + 601 * MINUTE) + ",steps=500\n"
                    + "com.google.heart_rate.bpm," + (day1 + 540 * MINUTE) + "," + (day1 + 540 * MINUTE) + ",bpm=60\n"
                    + "com.google.heart_rate.bpm," + (day1 + 700 * MINUTE) + "," + (day1 + 700 * MINUTE) + ",bpm=90\n");
        }
        System.setProperty("fitness.history.file", history.getPath());
        Host.signIn(app, "https://www.googleapis.com/auth/fitness.activity.read",
                "https://www.googleapis.com/auth/fitness.body.read", "https://www.googleapis.com/auth/fitness.location.read");
        prefs.edit().putBoolean(Constants.FIT_ACCESS, true).commit();

        run(FitWorker.class);

        // Five health rows are expected: the two daily step totals plus the heart-rate rows, one
        // of them with the field "average".
        Host.await(() -> BasicRealm.getClassArrayList(DomainHealth.class).size() == 5
                && BasicRealm.getClassArrayList(DomainSummarySteps.class).size() == 2);
        List<Double> steps = new ArrayList<>();
        double average = 0;
        for (DomainHealth row : BasicRealm.getClassArrayList(DomainHealth.class)) {
            if (row.getType().equals("com.google.step_count.delta")) steps.add(row.getValue());
            if (row.getField().equals("average")) average = row.getValue();
        }
        // Sorting gives a fixed order whatever order the rows come back in.
        steps.sort(null);
        assertEquals("[500.0, 2000.0]", steps.toString());
        assertEquals(75.0, average, 1e-6);
        assertTrue(prefs.getBoolean(Constants.FIT_UPDATE, false));
    }

    @Test
    public void locationWorkerStoresFixesAndBuildsRoutesBetweenStays() throws Exception {
        // Two stays of three fixes each, six minutes apart. The second stay starts 40 minutes
        // after the first.
        long t = System.currentTimeMillis() - 120 * MINUTE;
        RealmLocation store = new RealmLocation(app);
        for (int i = 0; i < 3; i++) store.insert(fix(45.50, -73.56, t + i * 6 * MINUTE));
        for (int i = 0; i < 3; i++) store.insert(fix(45.52, -73.58, t + 40 * MINUTE + i * 6 * MINUTE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This fix is at the second stay's place. The six stored fixes plus one from the worker
        // make up the seven rows awaited below.
        shadowOf(manager).simulateLocation(fix(45.52, -73.58, System.currentTimeMillis() - MINUTE));
        prefs.edit().putBoolean(Constants.GPS_ACCSES, true).commit();

        run(LocationWorker.class);

        Host.await(() -> BasicRealm.getClassArrayList(DomainLocation.class).size() == 7
                && BasicRealm.getClassArrayList(DomainRoute.class).size() == 1);
        // the request the worker registered hands on the next fix once, then stops
        shadowOf(manager).simulateLocation(fix(45.53, -73.59, System.currentTimeMillis()));
        Host.await(() -> BasicRealm.getClassArrayList(DomainLocation.class).size() == 8);
        shadowOf(manager).simulateLocation(fix(45.54, -73.60, System.currentTimeMillis()));
        // There is no condition to wait for, because the check is that no further row appears.
        Thread.sleep(200);
        assertEquals(8, BasicRealm.getClassArrayList(DomainLocation.class).size());
        // The two stays are 0.02° apart in both latitude and longitude. At 45.5° N that is about
        // 2224 m north–south and 1560 m east–west, roughly 2.7 km in all.
        assertTrue(BasicRealm.getClassArrayList(DomainRoute.class).get(0).getDistance() > 2000);
    }

    @Test
    public void analyticsWorkerStoresTodaysAppUsage() throws Exception {
        long now = System.currentTimeMillis();
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        // One entry for this package with 400 ms in the foreground during the last second.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(app.getPackageName()).setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 500)
                .setTotalTimeInForeground(400).build());
        prefs.edit().putBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, true).commit();

        run(AnalyticsWorker.class);

        Host.await(() -> BasicRealm.getClassArrayList(DomainApps.class).size() == 1);
        assertTrue(prefs.getBoolean(Constants.ANALYTICS_UPDATE, false));
    }

    private static Location fix(double lat, double lng, long time) {
        // Only provider, coordinates and time are set. Accuracy, speed and bearing stay unset.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }
}
