/*
 * Robolectric tests for LibraryActivity, the widget catalogue. Tests log in, sometimes pre-place
 * widgets on page 0, launch the library and switch tabs with tab, which waits for the reload. Rows
 * are read by scrolling the RecyclerView (rows, scrollTo). Tapping a row opens a WidgetOverlay,
 * and adding a widget whose source is off brings up a WidgetSyncOverlay. Results are checked
 * against the page-0 names stored in prefs, toasts, recorded intents, permission requests and
 * WorkManager's unique work.
 */
package ca.fenvomex.atlys.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.utils.HttpConnectionUtility;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.PrivateGroupsOverlay;
import ca.fenvomex.atlys.overlays.WidgetOverlay;
import ca.fenvomex.atlys.overlays.WidgetSyncOverlay;
import ca.fenvomex.atlys.viewElements.LibraryWidgetHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.interest.InterestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static ca.fenvomex.atlys.activities.Screens.await;
import static ca.fenvomex.atlys.activities.Screens.awaitLoaded;
import static ca.fenvomex.atlys.activities.Screens.find;
import static ca.fenvomex.atlys.activities.Screens.launchLibrary;
import static ca.fenvomex.atlys.activities.Screens.page0;
import static ca.fenvomex.atlys.activities.Screens.placeWidgets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widget catalogue reached from the dashboard's bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * Replaced by setUp before each test; placeWidgets and page0 read and write the dashboard
     * pages stored here.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = Screens.loggedIn();
    }

    /** Each tab lists its kind of widget, minus those on the dashboard; disabled ones say so. */
    @Test
    public void tabsListTheCatalogueWithoutPlacedWidgets() throws Exception {
        // With Email Breach already placed, the tools tab must list only the other two tools.
        placeWidgets(prefs, "Email Breach");
        LibraryActivity library = launchLibrary();
        assertTrue(rows(library).contains("Daily Steps"));
        tab(library, R.id.txtLibraryTools);
        assertEquals(Arrays.asList("App Permission Report", "Clean Google Activity"), rows(library));
        tab(library, R.id.txtLibraryReports);
        // The reports tab holds one coming report, listed with its title prefix.
        assertEquals(Collections.singletonList("Coming Soon: Weekly Health Report"), rows(library));
    }

    /** A row opens its details; Add stores the tool on page 0 and drops the row. */
    @Test
    public void rowOpensDetailsAndAddPlacesTheWidget() throws Exception {
        LibraryActivity library = launchLibrary();
        tab(library, R.id.txtLibraryTools);
        WidgetOverlay overlay = open(library, "Email Breach");
        assertEquals("Email Breach", overlay.widgetOverlayTitle.getText().toString());
        overlay.widgetOverlayBtnAdd.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Add stores the tool on dashboard page 0, shows the success toast, and drops the row from
        // the list.
        assertEquals(Collections.singletonList("Email Breach"), page0(prefs));
        assertEquals("Tool Successfully Added", ShadowToast.getTextOfLatestToast());
        assertFalse(rows(library).contains("Email Breach"));
    }

    /** "I'm Interested" on a coming report registers the name with the server. */
    @Test
    public void interestInAComingReportReachesTheServer() throws Exception {
        InterestService server = new InterestService(0);
        // The property points the HTTP utility at the local server. It is cleared and the server
        // stopped in finally, so later tests don't reach a stopped server.
        System.setProperty(HttpConnectionUtility.INTEREST_SERVICE_PROPERTY, server.url());
        try {
            LibraryActivity library = launchLibrary();
            tab(library, R.id.txtLibraryReports);
            WidgetOverlay overlay = open(library, "Coming Soon: Weekly Health Report");
            assertEquals("I'm Interested", overlay.widgetOverlayBtnAdd.getText().toString());
            overlay.widgetOverlayBtnAdd.performClick();
            await(() -> !server.widgets().isEmpty());
            // The name sent to the server drops the "Coming Soon: " prefix that the row shows, and
            // the preference is stored under that same short name.
            assertEquals(Collections.singletonList("Weekly Health Report"), server.widgets());
            assertTrue(prefs.getBoolean("Weekly Health Report", false));
        } finally {
            System.clearProperty(HttpConnectionUtility.INTEREST_SERVICE_PROPERTY);
            server.stop();
        }
    }

    /** A program's details fold away, its link opens the private-groups note; Remove unplaces. */
    @Test
    public void programDetailsFoldAndLinkAndRemoveUnplaces() throws Exception {
        LibraryActivity library = launchLibrary();
        tab(library, R.id.txtLibraryPrograms);
        WidgetOverlay overlay = open(library, "Group Fitness Challenge");
        // Folding hides the details scroll view and relabels the button as Show More.
        overlay.btnWidgetOverlaySeeLess.performClick();
        assertEquals("Show More", overlay.btnWidgetOverlaySeeLess.getText().toString());
        assertEquals(View.GONE, overlay.ScrollViewwidgetOverlay.getVisibility());
        Spanned text = (Spanned) overlay.widgetOverlayDescription.getText();
        // Clicking the first clickable span in the description must open PrivateGroupsOverlay.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(overlay.widgetOverlayDescription);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivateGroupsOverlay);

        // a placed widget's details offer Remove (the overlay as CustomListViewAdapterLibrary opens it)
        placeWidgets(prefs, "Daily Steps");
        // The overlay is built directly for widget index 0 after Daily Steps is placed, so it
        // offers Remove, which empties page 0.
        WidgetOverlay placed = new WidgetOverlay(library, 0, library);
        placed.show();
        assertEquals(View.VISIBLE, placed.widgetOverlayBtnRemove.getVisibility());
        placed.widgetOverlayBtnRemove.performClick();
        assertEquals(Collections.emptyList(), page0(prefs));
    }

    /** Adding a travel widget without GPS asks for its source; the GPS switch asks for location. */
    @Test
    public void syncOverlaySwitchRequestsLocation() throws Exception {
        LibraryActivity library = launchLibrary();
        // The widget is placed on page 0 before its source is chosen.
        WidgetSyncOverlay sync = add(library, "Distance Travelled");
        assertEquals(Collections.singletonList("Distance Travelled"), page0(prefs));
        Switch gps = find(sync.LLWidgetSync, Switch.class, new ArrayList<>()).get(0);
        assertEquals("Device GPS", gps.getText().toString());
        // Turning on the GPS switch stores GPS_ACCSES as true and requests location permission
        // with request code 52.
        gps.setChecked(true);
        assertTrue(prefs.getBoolean(Constants.GPS_ACCSES, false));
        assertEquals(52, shadowOf(library).getLastRequestedPermission().requestCode);
        sync.btnWidgetSyncConfirm.performClick();
        assertEquals("Widget Successfully Added", ShadowToast.getTextOfLatestToast());
    }

    /** The answers to those requests start the workers; idea link; a long press clears the pages. */
    @Test
    public void answersStartWorkersAndLongPressClears() throws Exception {
        LibraryActivity library = launchLibrary();
        find(add(library, "Commute Breakdown").LLWidgetSync, Switch.class, new ArrayList<>()).get(0).setChecked(true);
        // Answering the code-52 request with both permissions granted must queue LocationWorker.
        library.onRequestPermissionsResult(52, shadowOf(library).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        find(add(library, "Daily Screen Time").LLWidgetSync, Switch.class, new ArrayList<>()).get(0).setChecked(true);
        // The screen-time switch opens the usage-access screen with request code 51. The test then
        // expects AnalyticsWorker to be queued even though the answer is RESULT_CANCELED.
        ShadowActivity.IntentForResult usageAccess = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(51, usageAccess.requestCode);
        shadowOf(library).receiveResult(usageAccess.intent, Activity.RESULT_CANCELED, null);
        WorkManager workManager = WorkManager.getInstance(library);
        assertFalse(workManager.getWorkInfosForUniqueWork("LocationWorker").get().isEmpty());
        assertFalse(workManager.getWorkInfosForUniqueWork("AnalyticsWorker").get().isEmpty());

        library.findViewById(R.id.btnLibraryIdea).performClick();
        assertEquals("https://forms.example/library-ideas", shadowOf(library).getNextStartedActivity().getDataString());

        // The dialog is captured before the long press so that awaitLoaded can wait for the reload
        // that the press starts.
        Dialog before = library.viewDialog.dialog;
        library.findViewById(R.id.toolbarLibrary).performLongClick();
        awaitLoaded(library.viewDialog, before);
        assertEquals(Collections.emptyList(), page0(prefs));
        // After the pages are cleared, the earlier placed Commute Breakdown is listed again.
        assertTrue(rows(library).contains("Commute Breakdown"));
    }

    // ---- helpers ----

    private static void tab(LibraryActivity library, int id) throws Exception {
        // Taken before the click so that awaitLoaded waits for the tab's own reload.
        Dialog before = library.viewDialog.dialog;
        library.findViewById(id).performClick();
        awaitLoaded(library.viewDialog, before);
    }

    private static List<String> rows(LibraryActivity library) {
        List<String> titles = new ArrayList<>();
        // A null title never matches, because String.equals(null) is false, so the scroll runs to
        // the bottom and collects every title in order.
        scrollTo(library, null, titles);
        return titles;
    }

    /** Scrolls the list down from the top until a row has this title; every title passed is added to seen. */
    private static LibraryWidgetHolder scrollTo(LibraryActivity library, String title, List<String> seen) {
        // The scroll starts from the top, so titles are seen in list order no matter where an
        // earlier call left the list.
        RecyclerView list = library.findViewById(R.id.LibraryLLScroll);
        list.scrollToPosition(0);
        while (true) {
            // The window is laid out again on each pass so the RecyclerView binds rows for the
            // current scroll offset before its children are read.
            Screens.layout(library.getWindow().getDecorView());
            for (int i = 0; i < list.getChildCount(); i++) {
                LibraryWidgetHolder row = (LibraryWidgetHolder) list.getChildViewHolder(list.getChildAt(i));
                String rowTitle = row.libraryItemTitle.getText().toString();
                if (rowTitle.equals(title)) return row;
                // Half-height steps overlap the previous screen, so no row is skipped. The seen
                // check stops overlapping rows from being added twice.
                if (!seen.contains(rowTitle)) seen.add(rowTitle);
            }
            // Returns null once the list can't scroll further down, which is how a missing title
            // is reported.
            if (!list.canScrollVertically(1)) return null;
            list.scrollBy(0, list.getHeight() / 2);
        }
    }

    /** Adds a widget whose source is off and returns the source overlay that comes up. */
    private static WidgetSyncOverlay add(LibraryActivity library, String title) {
        // The tap is followed by idling so that the add runs and any source overlay gets shown.
        open(library, title).widgetOverlayBtnAdd.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WidgetSyncOverlay sync = null;
        // The last WidgetSyncOverlay among the shown dialogs is kept. The result is null if adding
        // the widget opened none.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof WidgetSyncOverlay) sync = (WidgetSyncOverlay) d;
        return sync;
    }

    /** Taps the row with this title and returns the details overlay it opens. */
    private static WidgetOverlay open(LibraryActivity library, String title) {
        LibraryWidgetHolder row = scrollTo(library, title, new ArrayList<>());
        // A missing row fails here with its title instead of with a NullPointerException.
        if (row == null) throw new AssertionError("no row " + title);
        row.libraryItemMain.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details overlay is assumed to be the latest dialog after the click and the idle.
        return (WidgetOverlay) ShadowDialog.getLatestDialog();
    }
}
