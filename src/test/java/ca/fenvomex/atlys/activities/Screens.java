/*
 * Drives Robolectric tests through the app's real navigation. loggedIn stores a login flag in the
 * encrypted preferences and starts WorkManager, and placeWidgets and page0 write and read the
 * dashboard page JSON in those same preferences. launchDashboard and launchLibrary start the
 * launcher and follow the intents each screen records, then block in awaitLoaded until that
 * screen's loading dialog exists and is hidden, pumping the main looper while they wait. loggedIn
 * has to run before a launch, because the launcher's forwarding to the dashboard is asserted.
 * clickPopupItem, find and layout work on view trees a test already holds.
 */
package ca.fenvomex.atlys.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.AutoMigration;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.ViewDialog;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.worker.Host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the dashboard and library tests: start from the launcher, wait, find, tap. */
final class Screens {

    private Screens() {
    }

    /** A logged-in user; WorkManager started by its initializer, as at app launch. */
    static SharedPreferences loggedIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceMethods.getEncryptedSharedPreferences(app);
        prefs.edit().putBoolean(Constants.LOG_IN, true).commit();
        // Both are static fields, so they are set explicitly here rather than keeping whatever an
        // earlier test in the same process left in them.
        AutoMigration.migrationFlag = false;
        DashboardActivity.isSyncDisabled = false;
        Host.startWorkManager();
        return prefs;
    }

    /** Puts the named catalogue widgets on page 0, as the library's Add button stores them. */
    static void placeWidgets(SharedPreferences prefs, String... names) {
        // The instance is discarded and only its constructor runs, before ALL_WIDGETS is read
        // below; if that key is still absent, the "[]" default matches nothing and page 0 is
        // stored empty.
        new DashboardPages(RuntimeEnvironment.getApplication());
        JsonArray all = JsonParser.parseString(prefs.getString(Constants.ALL_WIDGETS, "[]")).getAsJsonArray();
        JsonArray page = new JsonArray();
        // The page follows the order of names, not the catalogue's: placeWidgets(prefs, "B", "A")
        // stores [B, A]. An unknown name adds nothing, and a name matching several catalogue
        // entries adds each of them.
        for (String name : names) {
            for (JsonElement e : all) {
                if (e.getAsJsonObject().get("name").getAsString().equals(name)) page.add(e);
            }
        }
        JsonArray pages = new JsonArray();
        pages.add(page);
        // Written as a one-page array [[...]], which replaces any pages already stored.
        prefs.edit().putString(Constants.DASHBOARD_PAGES, pages.toString()).commit();
    }

    /** Names of the widgets stored on page 0. */
    static List<String> page0(SharedPreferences prefs) {
        List<String> names = new ArrayList<>();
        JsonArray pages = JsonParser.parseString(prefs.getString(Constants.DASHBOARD_PAGES, "[]")).getAsJsonArray();
        // With nothing stored, the "[]" default has no element 0, so pages.get(0) throws an
        // IndexOutOfBoundsException instead of returning an empty list.
        for (JsonElement w : pages.get(0).getAsJsonArray()) names.add(w.getAsJsonObject().get("name").getAsString());
        return names;
    }

    /** Starts the launcher; a logged-in user is sent on to the dashboard, started from that intent. */
    static DashboardActivity launchDashboard() throws Exception {
        // setup() takes the activity through create, start and resume; the activity the launcher
        // starts is only recorded by the shadow, not run, and is read back on the next line.
        Activity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so the dashboard gets whatever extras the launcher put
        // on it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // A null previous means any dialog passes once it has been assigned and is no longer
        // showing.
        awaitLoaded(dashboard.viewDialog, null);
        return dashboard;
    }

    /** From the dashboard, the bottom navigation's library tab. */
    static LibraryActivity launchLibrary() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        View tab = dashboard.findViewById(ca.fenvomex.atlys.R.id.navigation_library);
        assertTrue(tab.performClick());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, next).setup().get();
        awaitLoaded(library.viewDialog, null);
        return library;
    }

    /** Waits until a screen's background load has hidden a loading dialog other than the one given. */
    static void awaitLoaded(ViewDialog viewDialog, Dialog previous) throws Exception {
        // The condition needs the dialog field to be set, to differ from previous and to be
        // hidden; passing the dialog of an earlier load therefore waits for a new load rather than
        // returning at once.
        await(() -> viewDialog.dialog != null && viewDialog.dialog != previous && !viewDialog.dialog.isShowing());
    }

    /**
     * Polls against a 20 second wall-clock deadline. Each round idles the main looper so callbacks
     * posted by background work run, then sleeps 10 ms so other threads can progress. A timeout
     * fails with "timed out". The final idle runs anything posted by the step that made the
     * condition true.
     */
    static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item with this title in the popup menu that is showing. */
    static void clickPopupItem(Activity a, String title) {
        // Popup menus sit in windows of their own, so every root view the shadow window manager
        // holds is searched, not just the activity's content view.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        List<ListView> lists = new ArrayList<>();
        for (View root : wm.getViews()) find(root, ListView.class, lists);
        for (ListView list : lists) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // contentEquals compares the title character by character, so a styled
                // CharSequence title matches as well as a String; the first match across all lists
                // wins.
                if (item instanceof MenuItem && title.contentEquals(((MenuItem) item).getTitle())) {
                    list.performItemClick(null, i, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("no popup item " + title);
    }

    /**
     * Depth-first, pre-order, root included; appends to out and returns it, so callers can pass a
     * new list inline.
     */
    static <T> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * Measures with an exact 1080 by 1920 size and lays out at the origin, giving a tree that no
     * window lays out real sizes and positions; call it before reading either.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
