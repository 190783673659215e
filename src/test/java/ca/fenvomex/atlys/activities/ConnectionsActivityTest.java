/*
 * Checks the connections screen by reaching it the way a user does, through the data sets hub's
 * connections link, and then switching one data-source row on. Each test then checks the
 * preference flag the switch stores, the intent or permission request it starts, and the
 * WorkManager state of the worker it schedules. The shared helpers are `row`, which waits for a
 * section to hold its single entry and returns that entry's switch, and `state`, which reads the
 * newest WorkInfo for a tag. The last tests drive the toolbar's sync item and the database popup.
 * The sync test expects the Fit worker to succeed and the location worker to fail.
 */
package ca.fenvomex.atlys.activities;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.worker.Host;
import ca.fenvomex.atlys.worker.ScreenTimeBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connections screen: data sources switched on, workers enqueued and run. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsActivityTest {
    /**
     * The Robolectric application, which is the context for the encrypted preferences, WorkManager
     * and the screen broadcasts sent below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private ConnectionsActivity activity;

    @Before
    public void setUp() throws Exception {
        // This flag is a static field, so it is cleared here instead of keeping whatever value an
        // earlier test left in it.
        ScreenTimeBroadcastReceiver.registerflag = false;
        prefs = PreferenceMethods.getEncryptedSharedPreferences(app);
        // The hub is launched and its connections link clicked, so the activity is built from the
        // intent the hub started and not from a hand-made one.
        DataSetsActivity hub = Ui.launchDataSets();
        hub.findViewById(R.id.txtDataSetConnections).performClick();
        activity = Robolectric.buildActivity(ConnectionsActivity.class, Ui.next(hub, ConnectionsActivity.class)).setup().get();
    }

    /**
     * Takes the id of a section LinearLayout and waits until it holds exactly one row. The switch
     * is the first child of that row's LinearLayout, and a different layout makes the casts throw
     * ClassCastException.
     */
    private Switch row(int section) throws Exception {
        LinearLayout rows = activity.findViewById(section);
        Host.await(() -> rows.getChildCount() == 1);
        return (Switch) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
    }

    /**
     * Returns null when no work carries the tag. Otherwise it returns the state of the last
     * WorkInfo in the list, so the most recent request is the one that counts when several share
     * the tag.
     */
    private WorkInfo.State state(String tag) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
            return infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
        } catch (Exception e) {
            // The future's checked exceptions are wrapped as AssertionError so that the lambdas
            // passed to Host.await need not declare them.
            throw new AssertionError(e);
        }
    }

    @Test
    public void googleFitAsksForSignInThenSchedulesTheFitWorker() throws Exception {
        // Switching the health row on stores FIT_ACCESS at once, before any sign-in, and starts a
        // sign-in activity for result whose request code must be 1.
        row(R.id.LLConnectionsHealth).performClick();
        assertTrue(prefs.getBoolean(Constants.FIT_ACCESS, false));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, signIn.requestCode);

        // The signed-in account with the three fitness read scopes is set up before the result is
        // delivered. After a RESULT_OK the Fit worker must end up ENQUEUED and hasOAuthPermission
        // must report true.
        Host.signIn(app, "https://www.googleapis.com/auth/fitness.activity.read",
                "https://www.googleapis.com/auth/fitness.body.read", "https://www.googleapis.com/auth/fitness.location.read");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        Host.await(() -> state("FitWorker") == WorkInfo.State.ENQUEUED);
        assertTrue(ConnectionsActivity.hasOAuthPermission(app));
    }

    @Test
    public void smartphoneUsageRegistersTheScreenReceiverAndOpensUsageAccess() throws Exception {
        row(R.id.LLConnectionsActivity).performClick();
        assertTrue(prefs.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false));
        // The screen-off receiver is checked on the application, not the activity, since that is
        // where the registration is expected to live.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Host.await(() -> state("AnalyticsWorker") == WorkInfo.State.ENQUEUED);
    }

    @Test
    public void screenOffAfterScreenOnIsStoredAsAPhoneSession() throws Exception {
        // The usage row is switched on first, so the screen receiver is registered before the
        // broadcasts are sent.
        row(R.id.LLConnectionsActivity).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper lets the receiver handle SCREEN_ON before the pause starts. The
        // 50 ms sleep guarantees a session of at least 50 ms, which the last assertion depends on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(50);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The test waits for both the stored session and the SCREEN_TIME_UPDATE flag, because the
        // flag can be written separately from the row.
        Host.await(() -> BasicRealm.getClassArrayList(DomainPhoneActivity.class).size() == 1
                && prefs.getBoolean(Constants.SCREEN_TIME_UPDATE, false));
        DomainPhoneActivity session = BasicRealm.getClassArrayList(DomainPhoneActivity.class).get(0);
        // The stored duration must equal close minus open. For example, an open at 1000 and a
        // close at 1060 must store 60.
        assertEquals(session.getClose().getTime() - session.getOpen().getTime(), session.getDuration());
        assertTrue(session.getDuration() >= 50);
    }

    @Test
    public void deviceGpsAsksForLocationAndSchedulesTheLocationWorker() throws Exception {
        row(R.id.LLConnectionsLocation).performClick();
        assertTrue(prefs.getBoolean(Constants.GPS_ACCSES, false));
        // Only the request code of the last permission request is checked, not which permissions
        // were asked for.
        assertEquals(52, shadowOf(activity).getLastRequestedPermission().requestCode);
        Host.await(() -> state("LocationWorker") == WorkInfo.State.ENQUEUED);
    }

    @Test
    public void syncRunsEveryWorkerOnce() throws Exception {
        long now = System.currentTimeMillis();
        // One daily usage record is seeded for this app's own package: first seen 1000 ms ago,
        // last seen 500 ms ago, with 400 ms in the foreground. It is the single DomainApps row the
        // sync must produce.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName()).setFirstTimeStamp(now - 1000)
                        .setLastTimeStamp(now - 500).setTotalTimeInForeground(400).build());
        // Usage access is granted through the preference directly. isSyncDisabled is static, so it
        // is set to false here in case an earlier sync left it locked.
        prefs.edit().putBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, true).commit();
        DashboardActivity.isSyncDisabled = false;

        shadowOf(activity).clickMenuItem(R.id.navigation_sync);

        assertEquals("Data sources refreshed and updated", ShadowToast.getTextOfLatestToast());
        // A single wait covers all three outcomes of one sync: the usage row, the Fit worker
        // SUCCEEDED, and the location worker FAILED.
        Host.await(() -> BasicRealm.getClassArrayList(DomainApps.class).size() == 1
                && state("FitWorker") == WorkInfo.State.SUCCEEDED && state("LocationWorker") == WorkInfo.State.FAILED);
    }

    @Test
    public void databaseMenuPurgesTheLocalDatabase() throws Exception {
        // FIT_ACCESS is stored first so that its removal shows the purge also clears preferences.
        prefs.edit().putBoolean(Constants.FIT_ACCESS, true).commit();
        // The realm file path is read from the default instance, which is closed again before the
        // purge so the file can be deleted.
        io.realm.Realm open = io.realm.Realm.getDefaultInstance();
        File realm = new File(open.getPath());
        open.close();
        assertTrue(realm.exists());
        shadowOf(activity).clickMenuItem(R.id.navigation_breadcrumb);
        Ui.clickPopupItem("Purge Database");
        // The confirmation runs inside Host.holdingExit. After it, both the realm file and the
        // FIT_ACCESS key must be gone.
        Host.holdingExit(Ui::confirm);
        assertFalse(realm.exists());
        assertFalse(prefs.contains(Constants.FIT_ACCESS));
    }

    @Test
    public void databaseMenuOpensExport() {
        shadowOf(activity).clickMenuItem(R.id.navigation_breadcrumb);
        Ui.clickPopupItem("Export Database");
        assertEquals(ExportDatabaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
