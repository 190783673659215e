package ca.fenvomex.atlys.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickSetupActivityTest {

    /** J05: first run carries on to the dashboard (which logs the user in); from the Help Center it goes back there. */
    @Test
    public void firstRunReachesDashboardAndHelpReturns() {
        Intent firstRun = new Intent(RuntimeEnvironment.getApplication(), QuickSetupActivity.class).putExtra("Help", false);
        QuickSetupActivity setup = Robolectric.buildActivity(QuickSetupActivity.class, firstRun).setup().get();
        Intent dash = shadowOf(setup).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dash.getComponent().getClassName());
        assertTrue(setup.isFinishing());

        Robolectric.buildActivity(DashboardActivity.class, dash).setup();
        assertTrue(PreferenceMethods.getEncryptedSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(Constants.LOG_IN, false));

        Intent help = new Intent(RuntimeEnvironment.getApplication(), QuickSetupActivity.class).putExtra("Help", true);
        QuickSetupActivity fromHelp = Robolectric.buildActivity(QuickSetupActivity.class, help).setup().get();
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(fromHelp).getNextStartedActivity().getComponent().getClassName());
    }
}
