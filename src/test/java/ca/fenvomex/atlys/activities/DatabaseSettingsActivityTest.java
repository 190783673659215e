/*
 * Opens database settings from the export screen's toolbar and flips the sync and Wi-Fi-only
 * switches, checking what each one stores. It then leaves only a connected mobile network and runs
 * the Fit worker directly, waiting on its request id. The worker must still succeed, but it must
 * not set FIT_UPDATE. `state` reads the WorkInfo for that exact request, not a tag.
 */
package ca.fenvomex.atlys.activities;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.worker.FitWorker;
import ca.fenvomex.atlys.worker.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Database settings, reached as the export screen's parent; Wi-Fi only holds Fit back on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreKeptAndWifiOnlyHoldsTheFitSyncOnMobileData() throws Exception {
        // The export screen is reached from the hub's menu, and the toolbar's second child is
        // clicked to start the settings screen.
        ExportDatabaseActivity export = Ui.fromHubMenu(Ui.launchDataSets(), "Export Database", ExportDatabaseActivity.class);
        ((androidx.appcompat.widget.Toolbar) export.findViewById(R.id.toolbarExportDatabase)).getChildAt(1).performClick();
        DatabaseSettingsActivity settings = Robolectric.buildActivity(DatabaseSettingsActivity.class,
                shadowOf(export).getNextStartedActivity()).setup().get();

        assertTrue(((TextView) settings.findViewById(R.id.txtDatabaseSettingsStorage)).getText().toString().startsWith("Database: "));
        ((Switch) settings.findViewById(R.id.switchDatabaseSettingsSync)).performClick();
        ((Switch) settings.findViewById(R.id.switchDatabaseSettingsWifi)).performClick();
        SharedPreferences prefs = PreferenceMethods.getEncryptedSharedPreferences(app);
        // The read default is true, so a false result proves the sync switch wrote false. The
        // Wi-Fi switch is checked the opposite way.
        assertFalse(prefs.getBoolean(Constants.SYNC_FREQUENCY, true));
        assertTrue(prefs.getBoolean(Constants.WIFI_ONLY, false));

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // All networks are removed, then a single connected TYPE_MOBILE network with id 7 is
        // added, so no Wi-Fi is available when the worker runs.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // FIT_ACCESS is turned on, so the unchanged FIT_UPDATE below is checked against an enabled
        // Fit source.
        prefs.edit().putBoolean(Constants.FIT_ACCESS, true).commit();
        OneTimeWorkRequest fit = new OneTimeWorkRequest.Builder(FitWorker.class).build();
        // REPLACE cancels any earlier "FitWorker" request, so the id captured next belongs to the
        // only request running.
        WorkManager.getInstance(app).enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, fit);
        UUID id = fit.getId();
        Host.await(() -> state(id) == WorkInfo.State.SUCCEEDED);
        // The worker reports success, yet FIT_UPDATE stays false while only mobile data is
        // available.
        assertFalse(prefs.getBoolean(Constants.FIT_UPDATE, false));
    }

    /**
     * The future is resolved by blocking, and its checked exceptions are wrapped as AssertionError
     * so that the Host.await lambda needs no throws clause.
     */
    private WorkInfo.State state(UUID id) {
        try {
            return WorkManager.getInstance(app).getWorkInfoById(id).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
