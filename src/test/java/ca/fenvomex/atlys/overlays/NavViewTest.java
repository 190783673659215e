/*
 * Drives the dashboard's navigation chrome in Robolectric: the bottom tabs, the side drawer with
 * its profile header, links and crash-report switch, the toolbar feedback item, and logout.
 * prefs() reads the same encrypted preferences the drawer shows, so values committed before
 * dashboard() builds the activity appear in its header. Started screens are checked through the
 * next intent the activity started. Logout is run inside Host.holdingExit, which returns the exit
 * status so that the test can check the wipe afterwards.
 */
package ca.fenvomex.atlys.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.DashboardActivity;
import ca.fenvomex.atlys.activities.DatabaseSettingsActivity;
import ca.fenvomex.atlys.activities.HelpCenterActivity;
import ca.fenvomex.atlys.activities.LibraryActivity;
import ca.fenvomex.atlys.activities.PreferencesActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.worker.FitWorker;
import ca.fenvomex.atlys.worker.Host;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Each test builds its own dashboard through dashboard(), so no activity state carries from one
 * test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class NavViewTest {

    /**
     * The encrypted preference store that holds the profile name, email and crash-report flag.
     */
    private static SharedPreferences prefs() {
        return PreferenceMethods.getEncryptedSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners are
     * ready.
     */
    private static Activity dashboard() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** A bottom-navigation tab starts its screen in a fresh task and finishes the current one. */
    @Test
    public void bottomNavigationSwitchesTabs() {
        Activity a = dashboard();
        ((BottomNavigationView) a.findViewById(R.id.nav_view_bot_Dash)).setSelectedItemId(R.id.navigation_library);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        // Masking with the two flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The current screen finishes, so the new task replaces it.
        assertTrue(a.isFinishing());
    }

    /** The drawer shows version, name and email (kept up to date), opens the preferences and database settings, stores the crash-report switch. */
    @Test
    public void drawerShowsProfileAndLinks() {
        // commit() writes synchronously, so the values are in place before the dashboard reads
        // them to fill the header.
        prefs().edit().putString(Constants.USER_EMAIL, "ada@example.org").putString(Constants.USER_PROFILE_NAME, "Ada").commit();
        Activity a = dashboard();
        // The header shows the version as "v" followed by the version name.
        assertEquals("v1.0", ((TextView) a.findViewById(R.id.txtNavVersion)).getText().toString());
        assertEquals("Ada", ((TextView) a.findViewById(R.id.txtNavName)).getText().toString());
        assertEquals("ada@example.org", ((TextView) a.findViewById(R.id.txtNavEmail)).getText().toString());
        // a change while the drawer is up refreshes the header from the same preferences
        prefs().edit().putString(Constants.USER_PROFILE_NAME, "Ada L.").commit();
        assertEquals("Ada L.", ((TextView) a.findViewById(R.id.txtNavName)).getText().toString());
        // The email was not changed, so it must still read the same after the refresh.
        assertEquals("ada@example.org", ((TextView) a.findViewById(R.id.txtNavEmail)).getText().toString());

        a.findViewById(R.id.txtNavPreferences).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());
        // The preferences screen is told which tab to open through the "Tab" extra.
        assertEquals("Preferences", next.getStringExtra("Tab"));
        a.findViewById(R.id.txtNavDatabase).performClick();
        assertEquals(DatabaseSettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The switch starts off, and the stored flag defaults to false when absent, so one click
        // must store true.
        a.findViewById(R.id.switchNavCrash).performClick();
        assertTrue(prefs().getBoolean(Constants.CRASH_REPORT, false));
    }

    /** Logout, once confirmed, wipes app files and both preference stores, cancels all work, then ends the process. */
    @Test
    public void logoutWipesEverything() throws Exception {
        prefs().edit().putString(Constants.USER_EMAIL, "ada@example.org").commit();
        // A value in the default, unencrypted store too, since logout has to clear both stores.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("k", "v").commit();
        Host.startWorkManager();
        // A one-hour delay keeps the request waiting, so the wipe finds it pending and it can only
        // end up CANCELLED by logout.
        OneTimeWorkRequest fit = new OneTimeWorkRequest.Builder(FitWorker.class).setInitialDelay(1, TimeUnit.HOURS).build();
        // Waiting on the enqueue result makes sure the request is recorded before logout runs.
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(fit).getResult().get();
        Activity a = dashboard();
        // A file in the app's files directory whose removal shows that app files were wiped.
        File data = new File(a.getFilesDir(), "notes.csv");
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write("1,2\n".getBytes());
        }

        a.findViewById(R.id.btnNavLogout).performClick();
        // Logout first asks for confirmation; nothing is wiped until the positive button is
        // pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation runs inside holdingExit, whose return value is the exit status checked
        // below; idling the main looper runs any work the click posted.
        int exitStatus = Host.holdingExit(() -> {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });

        assertEquals(1, exitStatus);
        // Looking the request up by id shows that logout cancelled it.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(a).getWorkInfoById(fit.getId()).get().getState());
        assertFalse(data.exists());
        assertFalse(prefs().contains(Constants.USER_EMAIL));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("k"));
    }

    /** The toolbar feedback item opens the Help Center. */
    @Test
    public void feedbackItemOpensHelpCenter() {
        Activity a = dashboard();
        // Robolectric's clickMenuItem selects the toolbar menu item directly, without opening the
        // menu.
        shadowOf(a).clickMenuItem(R.id.navigation_feedback);
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
