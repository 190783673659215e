/*
 * Checks that the settings screen persists its choices. A weight-unit spinner selection lands in
 * the Realm preferences record. The theme switch writes to encrypted shared preferences and
 * relaunches the screen. A last launch confirms that both values are read back when the screen is
 * created.
 */
package ca.fenvomex.atlys.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /** A unit spinner stores its choice in Realm; the theme switch stores "Dark" and restarts the screen. */
    @Test
    public void spinnersAndThemeAreStored() {
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        a.spinnerSettingsPreferencesWeight.setSelection(1);
        // The selection callback runs through the main looper, so it is idled to let the store
        // happen before Realm is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kilograms", new RealmPreferences(a).getPreferences().getWeight());

        a.switchSettingsThemeColor.performClick();
        // With Light as the default, a missing key fails the check instead of passing it.
        assertEquals("Dark", PreferenceMethods.getEncryptedSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(Constants.APP_THEME, "Light"));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A new instance must read the stored dark theme and weight position 1 back into its
        // widgets.
        PreferencesActivity dark = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertTrue(dark.switchSettingsThemeColor.isChecked());
        assertEquals(1, dark.spinnerSettingsPreferencesWeight.getSelectedItemPosition());
    }
}
