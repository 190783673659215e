/*
 * Exercises the privacy consent screen: how consent gates Accept, where Back leads before and
 * after consent, and the share overlay that follows acceptance. Tests reach the activity's
 * checkBox and btnAccept fields directly. They pick up dialogs from ShadowDialog's latest-dialog
 * record. Dismissing the overlay is what moves the flow on, so the main looper is idled before the
 * test checks that the screen finished.
 */
package ca.fenvomex.atlys.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.ShareOverlay;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /** Accept stays off until the consent box is ticked; licences open; Back before consent reopens the screen. */
    @Test
    public void consentGatesAccept() {
        PrivacyActivity a = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertFalse(a.btnAccept.isEnabled());
        a.findViewById(R.id.btnPrivacyLicenses).performClick();
        // The licences button opens the Play services open-source licence list.
        assertEquals(OssLicensesMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Without consent, Back relaunches the privacy screen itself instead of leaving it.
        a.onBackPressed();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Once the box is ticked, Accept is enabled and Back returns to onboarding instead.
        PrivacyActivity b = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        b.checkBox.performClick();
        assertTrue(b.btnAccept.isEnabled());
        b.onBackPressed();
        assertEquals(OnboardingActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    /** Accept shows the share overlay; its switch stores the crash-report choice; Continue opens quick setup. */
    @Test
    public void shareOverlayStoresCrashReportAndContinues() {
        PrivacyActivity a = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        a.checkBox.performClick();
        // Accept only shows the overlay; the next screen starts later, when the overlay is
        // dismissed.
        a.btnAccept.performClick();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay instanceof ShareOverlay && overlay.isShowing());

        ((Switch) overlay.findViewById(R.id.switchShareCrash)).performClick();
        // The switch writes to encrypted preferences as soon as it is clicked; the false default
        // makes a missing key fail the check.
        assertTrue(PreferenceMethods.getEncryptedSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(Constants.CRASH_REPORT, false));

        overlay.findViewById(R.id.btnShareContinue).performClick();
        // The dialog closes, and the privacy screen's dismiss listener moves on and finishes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(overlay.isShowing());
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuickSetupActivity.class.getName(), next.getComponent().getClassName());
        // Quick setup must be opened with Help set to false; the true default makes a missing
        // extra fail the check.
        assertFalse(next.getBooleanExtra("Help", true));
    }
}
