/*
 * A Robolectric test of HelpCenterActivity: it finds each row of LLHelpCenter by its title and
 * checks the intent each row or button starts, ending with the row that finishes the activity.
 */
package ca.fenvomex.atlys.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.fenvomex.atlys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    /**
     * A row is a ViewGroup whose first child must be a TextView holding the title; any other first
     * child would fail the cast. An AssertionError names the title when no row matches.
     */
    private static View row(HelpCenterActivity a, String title) {
        for (int i = 0; i < a.LLHelpCenter.getChildCount(); i++) {
            View child = a.LLHelpCenter.getChildAt(i);
            if (child instanceof ViewGroup && ((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString().equals(title)) {
                return child;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Rows open the guides, quick setup (as help) and a bug report; the idea button opens the form. */
    @Test
    public void rowsOpenTheirTargets() {
        HelpCenterActivity a = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        // The list must contain exactly 11 children, the rows plus any other views placed in
        // LLHelpCenter.
        assertEquals(11, a.LLHelpCenter.getChildCount());

        row(a, "Guides").performClick();
        assertEquals("https://www.helpdesk.example/guides", shadowOf(a).getNextStartedActivity().getDataString());

        row(a, "Submit a Bug").performClick();
        // The bug report goes through a chooser; the wrapped SENDTO intent carries a body that has
        // to include the app version line.
        Intent bug = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, bug.getAction());
        assertTrue(bug.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0"));

        a.findViewById(R.id.btnHelpCenterIdea).performClick();
        assertEquals("https://airtable.com/YOUR_FORM_ID", shadowOf(a).getNextStartedActivity().getDataString());

        // Quick Setup is clicked last because it finishes the help screen. It opens
        // QuickSetupActivity with the Help flag set.
        row(a, "Quick Setup").performClick();
        Intent setup = shadowOf(a).getNextStartedActivity();
        assertEquals(QuickSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("Help", false));
        assertTrue(a.isFinishing());
    }
}
