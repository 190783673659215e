/*
 * Drives the onboarding screen under Robolectric to check where it routes at start-up and how its
 * pages step. Each test builds a new activity through the full create-start-resume lifecycle. It
 * then reads the activity's package-visible fields (pageCount, txtOnboardingTitle, LLOnboarding)
 * directly. The swipe helper feeds a synthetic down, move, up touch sequence to the layout to turn
 * pages. The login test depends on order: the first launch runs before the login flag is written
 * and the second runs after it.
 */
package ca.fenvomex.atlys.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    /** A logged-in user goes straight to the dashboard; a new one sees onboarding page 0. */
    @Test
    public void startRoutesByLoginFlag() {
        // With no login flag stored yet, nothing else is launched and the activity stays on page 0
        // with the first title.
        OnboardingActivity first = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertEquals(null, shadowOf(first).getNextStartedActivity());
        assertEquals(0, first.pageCount);
        assertEquals(first.getString(R.string.onboardingTitle1), first.txtOnboardingTitle.getText().toString());

        // commit() writes synchronously, so the flag is already stored when the second activity
        // reads it during creation.
        PreferenceMethods.getEncryptedSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(Constants.LOG_IN, true).commit();
        OnboardingActivity again = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** Next, Back and swipes step through pages 0-2; stepping past page 2 opens the privacy screen. */
    @Test
    public void pagesStepAndLeadToPrivacy() {
        OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ProgressBar progress = a.findViewById(R.id.progressBarOnboarding);
        // The asserted values fit 33 per page counted from one: page 1 shows 66, and stepping back
        // to page 0 shows 33.
        a.findViewById(R.id.txtOnboardingNext).performClick();
        assertEquals(66, progress.getProgress());
        a.findViewById(R.id.txtOnboardingBack).performClick();
        assertEquals(33, progress.getProgress());
        // A right-to-left drag (x from 900 to 100) advances one page and a left-to-right drag goes
        // back, as the asserted page counts show.
        swipe(a, 900, 100);
        assertEquals(1, a.pageCount);
        assertEquals(a.getString(R.string.slogan2), ((TextView) a.findViewById(R.id.TVTutorialDescription)).getText().toString());
        swipe(a, 100, 900);
        assertEquals(0, a.pageCount);

        // From page 0, three Next taps pass pages 1 and 2 and then step beyond the last page,
        // which launches the privacy screen and finishes onboarding.
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.txtOnboardingNext).performClick();
        }
        assertEquals(PrivacyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * Sends a horizontal drag at a fixed y of 500, with a move event at the midpoint so motion is
     * seen between down and up. All three events share one down time and are spaced 20 ms apart.
     */
    private static void swipe(OnboardingActivity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        a.LLOnboarding.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        a.LLOnboarding.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        a.LLOnboarding.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 500, 0));
    }
}
