/*
 * Checks the quick setup form on both paths it is opened from. The first run continues to the
 * dashboard, and the Help Center path returns to the Help Center. fill launches the screen with
 * the Help extra, types a name and email, presses Continue and requires the screen to finish. The
 * dashboard's navigation header is then read to see what was stored.
 */
package ca.fenvomex.atlys.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickSetupActivityTest {

    /**
     * Every call asserts that the activity finished after Continue, so an input the form rejects
     * fails inside this helper.
     */
    private static QuickSetupActivity fill(boolean help, String name, String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickSetupActivity.class).putExtra("Help", help);
        QuickSetupActivity setup = Robolectric.buildActivity(QuickSetupActivity.class, intent).setup().get();
        ((EditText) setup.findViewById(R.id.editQuickSetupName)).setText(name);
        ((EditText) setup.findViewById(R.id.editQuickSetupEmail)).setText(email);
        setup.findViewById(R.id.btnQuickSetupContinue).performClick();
        assertTrue(setup.isFinishing());
        return setup;
    }

    /**
     * Reads a TextView's current text by id; it throws if the id is not a TextView on the given
     * screen.
     */
    private static String header(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first run's name and email reach the dashboard's drawer (which logs the user in); from the Help Center an empty field keeps the stored value and it goes back there. */
    @Test
    public void namedUserReachesDashboardAndHelpReturns() {
        // The dashboard is built with the started intent, so it receives whatever extras setup
        // passed to it.
        Intent dash = shadowOf(fill(false, "Kim", "kim@example.org")).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dash.getComponent().getClassName());
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, dash).setup().get();
        assertTrue(PreferenceMethods.getEncryptedSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(Constants.LOG_IN, false));
        assertEquals("Kim", header(dashboard, R.id.txtNavName));
        assertEquals("kim@example.org", header(dashboard, R.id.txtNavEmail));

        // Help path with an empty email: the name is replaced, but the email stored on the first
        // run is kept.
        Intent help = shadowOf(fill(true, "Kim Lee", "")).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
        // This dashboard is built without an intent, so the header values can come only from
        // storage.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("Kim Lee", header(dashboard, R.id.txtNavName));
        assertEquals("kim@example.org", header(dashboard, R.id.txtNavEmail));
    }
}
