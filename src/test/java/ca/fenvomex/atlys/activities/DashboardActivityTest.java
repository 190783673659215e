/*
 * Drives the dashboard under Robolectric through its toolbar and breadcrumb popup, then checks
 * what each action leaves behind: drawn charts, enqueued WorkManager jobs, started activities,
 * shown dialogs, a shared PNG, and the page list stored as JSON under Constants.DASHBOARD_PAGES.
 * Each test seeds widgets or Realm rows before launchDashboard, so the dashboard starts with them.
 * Actions that redraw are followed by awaitLoaded, which is given the dialog that was up before
 * the action. Helpers at the end tap toolbar items, map a view's centre into an ancestor's
 * coordinates and build the touch events for drags and swipes.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.InsertEditOverlay;
import ca.fenvomex.atlys.overlays.RearrangeOverlay;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static ca.fenvomex.atlys.activities.Screens.awaitLoaded;
import static ca.fenvomex.atlys.activities.Screens.clickPopupItem;
import static ca.fenvomex.atlys.activities.Screens.find;
import static ca.fenvomex.atlys.activities.Screens.launchDashboard;
import static ca.fenvomex.atlys.activities.Screens.placeWidgets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard reached from the launcher with a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * The logged-in preferences: placeWidgets writes the widget pages here, and the clear and
     * rearrange tests read the pages back from here.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = Screens.loggedIn();
    }

    @After
    public void tearDown() {
        // isSyncDisabled is static and the sync test sets it to true, so it is cleared here to
        // keep later tests from starting with sync locked.
        DashboardActivity.isSyncDisabled = false;
    }

    /** A stored steps row shows as the bar of the "Daily Steps" card. */
    @Test
    public void drawsStoredStepsInTheAddedCard() throws Exception {
        // Placed before launch so the dashboard starts with this card on its page.
        placeWidgets(prefs, "Daily Steps");
        // startRealm runs before getDefaultInstance so the row goes into the same default Realm
        // the dashboard opens.
        RealmBackupRestore.startRealm(RuntimeEnvironment.getApplication(), prefs);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        DomainSummarySteps steps = realm.createObject(DomainSummarySteps.class, "s1");
        // Dated one day back, so it is yesterday's step total.
        steps.setDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        steps.setCount(4321);
        realm.commitTransaction();
        realm.close();

        DashboardActivity dashboard = launchDashboard();
        // Collects every BarChart under the scroll container. Exactly one chart means only the
        // steps card drew, and its highest bar must match the stored 4321 within 0.1.
        List<BarChart> charts = find(dashboard.findViewById(R.id.DashScrollLL), BarChart.class, new ArrayList<>());
        assertEquals(1, charts.size());
        assertEquals(4321f, charts.get(0).getBarData().getYMax(), 0.1f);
    }

    /** Sync locks the item, enqueues the three collection workers and redraws. */
    @Test
    public void syncEnqueuesTheWorkersAndLocksTheItem() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        // The dialog shown before the tap, handed to awaitLoaded so it can wait for the load the
        // tap starts.
        Dialog before = dashboard.viewDialog.dialog;
        MenuItem sync = tap(dashboard, R.id.navigation_sync);
        awaitLoaded(dashboard.viewDialog, before);
        assertFalse(sync.isEnabled());
        assertTrue(DashboardActivity.isSyncDisabled);
        // Each of the three unique work names must have at least one WorkInfo, which means it was
        // enqueued.
        for (String name : new String[]{"AnalyticsWorker", "FitWorker", "LocationWorker"}) {
            assertFalse(name, WorkManager.getInstance(dashboard).getWorkInfosForUniqueWork(name).get().isEmpty());
        }
    }

    /** "Add Chart" opens the library and closes the dashboard. */
    @Test
    public void addChartOpensTheLibrary() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        tap(dashboard, R.id.navigation_breadcrumb);
        clickPopupItem(dashboard, "Add Chart");
        assertEquals(LibraryActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    /** "Insert Data" opens the insert overlay; closing it redraws the dashboard. */
    @Test
    public void insertDataOpensTheOverlayAndRedrawsAfter() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        tap(dashboard, R.id.navigation_breadcrumb);
        clickPopupItem(dashboard, "Insert Data");
        // The most recently shown dialog, which is the overlay the menu item opened.
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay instanceof InsertEditOverlay);
        Dialog before = dashboard.viewDialog.dialog;
        // Dismissing the overlay is what starts the redraw awaited on the next line.
        overlay.dismiss();
        awaitLoaded(dashboard.viewDialog, before);
    }

    /** "Print Dashboard" shares a PNG of the screen. */
    @Test
    public void printSharesAScreenshot() throws Exception {
        // Granted before launch so the print path has storage permission when it writes the image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashboardActivity dashboard = launchDashboard();
        tap(dashboard, R.id.navigation_breadcrumb);
        clickPopupItem(dashboard, "Print Dashboard");
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a file URI, so its path locates the written image.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.getName().startsWith("Dashboard_"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // A PNG signature puts the letters PNG at bytes 1 to 3, after a first byte outside ASCII,
        // so these three bytes show the file is a PNG.
        assertEquals("PNG", new String(head, 1, 3));
    }

    /** "Clear Dashboard" empties the stored pages and shows the empty state. */
    @Test
    public void clearEmptiesTheStoredPages() throws Exception {
        placeWidgets(prefs, "Email Breach");
        DashboardActivity dashboard = launchDashboard();
        Dialog before = dashboard.viewDialog.dialog;
        tap(dashboard, R.id.navigation_breadcrumb);
        clickPopupItem(dashboard, "Clear Dashboard");
        awaitLoaded(dashboard.viewDialog, before);
        // Clearing stores an empty JSON array rather than removing the key.
        assertEquals("[]", prefs.getString(Constants.DASHBOARD_PAGES, null));
        List<TextView> texts = find(dashboard.findViewById(R.id.DashScrollLL), TextView.class, new ArrayList<>());
        // With no cards left, the first TextView under the scroll container is the empty-state
        // message.
        assertEquals("Dashboard is Empty", texts.get(0).getText().toString());
    }

    /** A row dragged to the end and another swiped away, then Confirm, store the new page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the swipe animation sets its property through the native runtime
    public void rearrangeStoresTheDraggedOrderWithoutTheSwipedWidget() throws Exception {
        // After the first row is dragged to the end, the order is App Permission Report, Clean
        // Google Activity, Email Breach. Swiping away the new first row leaves Clean Google
        // Activity and then Email Breach, as asserted below.
        placeWidgets(prefs, "Email Breach", "App Permission Report", "Clean Google Activity");
        DashboardActivity dashboard = launchDashboard();
        tap(dashboard, R.id.navigation_breadcrumb);
        clickPopupItem(dashboard, "Rearrange Dashboard");
        RearrangeOverlay overlay = (RearrangeOverlay) ShadowDialog.getLatestDialog();
        // Lays out the overlay so the rows have sizes and positions before touches are aimed at
        // them.
        Screens.layout(overlay.getWindow().getDecorView());
        RecyclerView rows = overlay.dlRearrange.getRecyclerView();

        // "Email Breach" dragged by its handle below the last row
        View first = rows.getChildAt(0);
        View handle = first.findViewById(R.id.image);
        // The handle's centre in dlRearrange coordinates, because the moves and the release are
        // sent to dlRearrange.
        int[] at = centre(handle, overlay.dlRearrange);
        // Three row heights below the handle's centre, which is past the last of the three rows.
        int end = at[1] + 3 * first.getHeight();
        // The press goes to the handle in the handle's own coordinates to start the drag. The
        // moves and the release then go to the container.
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, handle.getWidth() / 2, handle.getHeight() / 2));
        // Moves in 10-pixel steps so the drag passes over each row on its way down.
        for (int y = at[1]; y <= end; y += 10) overlay.dlRearrange.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, at[0], y));
        overlay.dlRearrange.dispatchTouchEvent(event(MotionEvent.ACTION_UP, at[0], end));
        // Advances the main looper two seconds so the drop animation and any posted work finish
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        // the row now on top ("App Permission Report") swiped to the left
        Screens.layout(overlay.getWindow().getDecorView());
        View row = rows.getChildAt(0);
        int[] p = centre(row, rows);
        rows.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, p[0], p[1]));
        // Moves left by the row's full width in 10-pixel steps. For example, a row 1000 wide with
        // its centre at 500 ends at -500.
        for (int x = p[0]; x >= p[0] - row.getWidth(); x -= 10) rows.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, p[1]));
        rows.dispatchTouchEvent(event(MotionEvent.ACTION_UP, p[0] - row.getWidth(), p[1]));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        overlay.btnRearrangeConfirm.performClick();
        assertEquals(Arrays.asList("Clean Google Activity", "Email Breach"), Screens.page0(prefs));
    }

    /** Confirm keeps each of two same-named widgets, and the pages after the first. */
    @Test
    public void rearrangeKeepsSameNamedWidgetsAndTheOtherPages() throws Exception {
        placeWidgets(prefs, "Thing Counter", "Thing Counter", "Email Breach");
        // The pages as placeWidgets stored them: one page holding the three widgets.
        JsonArray pages = JsonParser.parseString(
                prefs.getString(Constants.DASHBOARD_PAGES, null)).getAsJsonArray();
        JsonArray first = pages.get(0).getAsJsonArray();
        // Marks the second Thing Counter, so the two same-named widgets differ in the JSON and a
        // swap or merge between them would change the result.
        first.get(1).getAsJsonObject().addProperty("expandedChart", "Bar");
        JsonArray second = new JsonArray();
        // Moves Email Breach off the first page into a new second page, so the check also covers
        // the pages after the first.
        second.add(first.remove(2));
        pages.add(second);
        // commit, not apply, so the write is finished before the dashboard launches and reads it.
        prefs.edit().putString(Constants.DASHBOARD_PAGES, pages.toString()).commit();
        DashboardActivity dashboard = launchDashboard();
        tap(dashboard, R.id.navigation_breadcrumb);
        clickPopupItem(dashboard, "Rearrange Dashboard");
        ((RearrangeOverlay) ShadowDialog.getLatestDialog()).btnRearrangeConfirm.performClick();
        // Confirming without any moves must leave the pages as stored. The stored string is parsed
        // again, so only the content is compared and the formatting is not.
        assertEquals(pages.toString(), JsonParser.parseString(
                prefs.getString(Constants.DASHBOARD_PAGES, null)).toString());
    }

    /** Taps a toolbar item as the user would and returns it. */
    private static MenuItem tap(DashboardActivity a, int id) {
        Toolbar toolbar = a.findViewById(R.id.toolbarDash);
        // performIdentifierAction returns true only when the item's action was handled; otherwise
        // the test fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        // Runs the work the handler posted to the main thread, so the caller sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return toolbar.getMenu().findItem(id);
    }

    /** Centre of view v in the coordinates of its ancestor. */
    private static int[] centre(View v, View ancestor) {
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        // ancestor must be on v's parent chain. Each step adds one view's offset in its parent and
        // stops before ancestor's own offset. For example, a 40x40 handle at left 16, top 8,
        // inside a row at left 0, top 120, gives 36, 148.
        for (View c = v; c != ancestor; c = (View) c.getParent()) {
            x += c.getLeft();
            y += c.getTop();
        }
        return new int[]{x, y};
    }

    private static MotionEvent event(int action, int x, int y) {
        // The down time and the event time are both the current uptime, and the meta state is 0.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }
}
