/*
 * Robolectric tests for ExpandedViewActivity, the full-screen view of one dashboard card. Each
 * test logs in, stores its widgets on dashboard page 0 with Screens.placeWidgets, seeds rows where
 * it needs them, opens the activity at widget index 0 through open, and waits for its chart
 * through chart. Menu actions are checked from the intents the shadow activity records and from
 * the pages that DashboardPages reads back. The only state shared between tests is prefs, which
 * setUp replaces before each one.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.InsertEditOverlay;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The expanded view of a dashboard card, with rows stored for it. */
@RunWith(RobolectricTestRunner.class)
public class ExpandedViewTest {
    /**
     * The Robolectric application context, used for intents, RealmCounter, DashboardPages and
     * WorkManager.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The login state has to exist before placeWidgets writes cards into these preferences, so
        // it is set before every test.
        prefs = Screens.loggedIn();
    }

    /**
     * The index selects the card's position on page 0, and the label is an extra that tests pass
     * as null for cards that don't filter by one. setup() runs create, start and resume, so the
     * view already exists when this returns.
     */
    private ExpandedViewActivity open(int index, String label) {
        Intent intent = new Intent(ctx, ExpandedViewActivity.class).putExtra("Widget Index", index);
        return Robolectric.buildActivity(ExpandedViewActivity.class, intent.putExtra("Label", label)).setup().get();
    }

    /**
     * The chart is added to SVExpandedView only after loading, so this waits until a view of the
     * wanted type shows up and then looks it up again to return it; asking for a type that never
     * appears leaves the wait unsatisfied.
     */
    private static <T> T chart(ExpandedViewActivity a, Class<T> type) throws Exception {
        Screens.await(() -> Views.first(a.SVExpandedView, type) != null);
        return Views.first(a.SVExpandedView, type);
    }

    @Test
    public void rangeButtonsRedrawTheCounterOverTheirDays() throws Exception {
        // The two water counts are 17 days apart, so the default range holds only the one from
        // three days ago (1 entry), and the month range holds both (2 entries).
        RealmCounter counters = new RealmCounter(ctx);
        counters.insert(Views.daysAgo(3), 2, "#112233", "water");
        counters.insert(Views.daysAgo(20), 5, "#112233", "water");
        Screens.placeWidgets(prefs, "Thing Counter");
        ExpandedViewActivity a = open(0, "water");
        assertEquals(1, chart(a, BarChart.class).getData().getEntryCount());

        a.findViewById(R.id.btnEVMonth).performClick();
        // The redraw replaces the chart, so the condition also checks the entry count; otherwise
        // the old one-entry chart could satisfy the wait.
        Screens.await(() -> {
            BarChart month = Views.first(a.SVExpandedView, BarChart.class);
            return month != null && month.getData().getEntryCount() == 2;
        });
        // The date label has to begin with the day 30 days back, written as two-digit day, short
        // month and four-digit year, which is the start of the month range.
        String from = new SimpleDateFormat("dd MMM yyyy").format(Views.daysAgo(30));
        assertTrue(((TextView) a.findViewById(R.id.txtExpandedViewDate)).getText().toString().startsWith(from));
    }

    @Test
    public void settingsOpenForTheCardAndTheViewIsRebuiltOnReturn() throws Exception {
        Screens.placeWidgets(prefs, "Daily Steps");
        DashboardPages pages = new DashboardPages(ctx);
        ExpandedViewActivity a = open(0, null);
        chart(a, BarChart.class);
        // The settings item starts WidgetPreferencesActivity for a result and passes along the
        // same widget index.
        shadowOf(a).clickMenuItem(R.id.navigation_settings);
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(WidgetPreferencesActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("Widget Index", -1));

        // The stored card is switched to a line chart before the result arrives, so a LineChart
        // can appear only if the activity reads the store again when it rebuilds.
        Widget w = pages.getDashboards().get(0).get(0);
        w.setType("Line");
        pages.updateWidgetFromDashboard(0, 0, w);
        shadowOf(a).receiveResult(settings, 71, new Intent());
        chart(a, LineChart.class);
    }

    @Test
    public void printWidgetSharesAScreenshotNamedByCategory() throws Exception {
        // Without this grant the screenshot file couldn't be written, and the stream check below
        // would fail.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.placeWidgets(prefs, "Daily Steps");
        ExpandedViewActivity a = open(0, null);
        chart(a, BarChart.class);
        shadowOf(a).clickMenuItem(R.id.navigation_breadcrumb);
        Screens.clickPopupItem(a, "Print Widget");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The share chooser wraps the send intent in EXTRA_INTENT, and its stream Uri is the
        // screenshot. The file name has to start with the card's category (Steps for Daily Steps),
        // and the file must not be empty.
        Uri shot = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shot.getLastPathSegment().startsWith("Steps_") && new File(shot.getPath()).length() > 0);
    }

    @Test
    public void removeFromDashboardDropsTheCard() throws Exception {
        // Two cards are placed so that removing index 0 has to leave Sleep as the only one, and
        // the activity must then go back to the dashboard.
        Screens.placeWidgets(prefs, "Daily Steps", "Sleep");
        ExpandedViewActivity a = open(0, null);
        shadowOf(a).clickMenuItem(R.id.navigation_breadcrumb);
        Screens.clickPopupItem(a, "Remove from Dashboard");
        List<Widget> page = new DashboardPages(ctx).getDashboards().get(0);
        assertEquals(1, page.size());
        assertEquals("Sleep", page.get(0).getName());
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewDataOpensTheTableAndEnterDataItsForm() throws Exception {
        Screens.placeWidgets(prefs, "Speed");
        ExpandedViewActivity a = open(0, null);
        shadowOf(a).clickMenuItem(R.id.navigation_breadcrumb);
        Screens.clickPopupItem(a, "View Data");
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(RawDataBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The table browser is told which data source the Speed card reads, through the
        // CURRENT_SOURCE extra.
        assertEquals("Google Fit", browser.getStringExtra(Constants.CURRENT_SOURCE));

        // The breadcrumb popup is opened a second time for the next choice; this time no activity
        // starts, and an insert dialog comes up instead.
        shadowOf(a).clickMenuItem(R.id.navigation_breadcrumb);
        Screens.clickPopupItem(a, "Enter Data");
        assertTrue(ShadowDialog.getLatestDialog() instanceof InsertEditOverlay);
    }

    @Test
    public void refreshDataSourceQueuesTheCollectors() throws Exception {
        Screens.placeWidgets(prefs, "Daily Steps");
        ExpandedViewActivity a = open(0, null);
        shadowOf(a).clickMenuItem(R.id.navigation_breadcrumb);
        Screens.clickPopupItem(a, "Refresh Data Source");
        for (String name : new String[]{"AnalyticsWorker", "FitWorker", "LocationWorker"}) {
            // Each worker must be queued as unique work under its own name exactly once, so
            // pressing refresh twice shouldn't leave two entries.
            List<WorkInfo> work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(name).get();
            assertEquals(name, 1, work.size());
        }
    }

    @Test
    public void groupFitnessLegendButtonStoresTheLegendAndReopens() throws Exception {
        // Realm must be opened with the encrypted preferences before BasicRealm can insert the
        // challenge rows directly.
        RealmBackupRestore.startRealm(ctx, PreferenceMethods.getEncryptedSharedPreferences(ctx));
        for (String[] row : new String[][]{{"ann", "9000"}, {"bob", "4000"}}) {
            DomainFitnessChallenge day = new DomainFitnessChallenge();
            day.setId(row[0]);
            day.setNickname(row[0]);
            day.setDateDay(Views.daysAgo(1));
            day.setSumSteps(Double.parseDouble(row[1]));
            BasicRealm.basicInsertSync(day);
        }
        Screens.placeWidgets(prefs, "Group Fitness Challenge");
        ExpandedViewActivity a = open(0, null);
        BarChart maxima = chart(a, BarChart.class);
        // The labels at x positions 0 and 1 are joined so that both names can be checked without
        // depending on bar order.
        String names = maxima.getXAxis().getValueFormatter().getFormattedValue(0) + maxima.getXAxis().getValueFormatter().getFormattedValue(1);
        assertTrue(names, names.contains("ann") && names.contains("bob"));

        ((Button) Views.text(a.SVExpandedView, "Total Steps")).performClick();
        // The Total Steps button stores the legend Steps on the stored card and restarts
        // ExpandedViewActivity for the same index.
        assertEquals("Steps", new DashboardPages(ctx).getDashboards().get(0).get(0).getLegend());
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpandedViewActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(0, again.getIntExtra("Widget Index", -1));
    }

    @Test
    public void groupFitnessMaxHeartRateAveragesEachMembersOwnDays() throws Exception {
        RealmBackupRestore.startRealm(ctx, PreferenceMethods.getEncryptedSharedPreferences(ctx));
        // Worked example: kim's maxima over days 1 to 3 are 160, 165 and 170, which average to
        // 165. Lee's over days 1 and 2 are 171 and 168, which average to 169.5. Lee is divided by
        // 2, not by the 3 days kim has.
        Object[][] rows = {{"kim", 1, 160}, {"kim", 2, 165}, {"kim", 3, 170}, {"lee", 1, 171}, {"lee", 2, 168}};
        for (Object[] row : rows) {
            DomainFitnessChallenge day = new DomainFitnessChallenge();
            day.setId(row[0] + "-" + row[1]);
            day.setNickname((String) row[0]);
            day.setDateDay(Views.daysAgo((Integer) row[1]));
            day.setMaxHR((Integer) row[2]);
            BasicRealm.basicInsertSync(day);
        }
        Screens.placeWidgets(prefs, "Group Fitness Challenge");
        ExpandedViewActivity a = open(0, null);
        chart(a, BarChart.class);
        ((Button) Views.text(a.SVExpandedView, "Max Heart Rate")).performClick();
        // The Max Heart Rate button restarts the activity, so the restarted instance is built from
        // the recorded intent and inspected instead of the old one.
        a = Robolectric.buildActivity(ExpandedViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();

        Map<String, Float> bars = new HashMap<>();
        // There is one data set per member, labelled with the nickname, and its first entry's y
        // value is that member's average.
        for (IBarDataSet set : chart(a, BarChart.class).getData().getDataSets()) {
            bars.put(set.getLabel(), set.getEntryForIndex(0).getY());
        }
        assertEquals(165f, bars.get("kim"), 0.01f);
        assertEquals(169.5f, bars.get("lee"), 0.01f);
    }
}
