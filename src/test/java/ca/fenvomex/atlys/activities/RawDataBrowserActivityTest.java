/*
 * Opens the raw data browser on tables seeded through the data layer, then checks listing, column
 * sorting, edit and delete selection, and CSV export. setUp stores two screen-time sessions and
 * waits with Host.await for the asynchronous writes. It then opens the "Screen Time" table and
 * waits until its adapter holds both rows. Other tests insert goals, weights and routes
 * synchronously and open their own tables. A row is selected by entering a mode with a floating
 * action button, laying out the RecyclerView by hand, clicking the row and submitting.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmPhone;
import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.worker.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's screen-time rows in the raw data browser. */
@RunWith(RobolectricTestRunner.class)
public class RawDataBrowserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RawDataBrowserActivity activity;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        Screens.loggedIn();
        RealmPhone phone = new RealmPhone(app);
        // Sessions of 7 and 3 minutes that both close 20 minutes ago: the 7-minute session opens
        // 27 minutes ago and the 3-minute one 23 minutes ago.
        for (long minutes : new long[]{7, 3}) {
            DomainPhoneActivity session = new DomainPhoneActivity();
            session.setOpen(new Date(System.currentTimeMillis() - (minutes + 20) * 60_000));
            session.setClose(new Date(session.getOpen().getTime() + minutes * 60_000));
            session.setDuration(minutes * 60_000);
            phone.update(session);
        }
        // The writes land asynchronously, and waiting for both rows keeps the browser from opening
        // on a partial table.
        Host.await(() -> BasicRealm.getClassArrayList(DomainPhoneActivity.class).size() == 2);
        activity = Ui.openTable(Ui.launchDataSets(), "Screen Time");
        rows = activity.findViewById(R.id.rvDatabase);
        Host.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }

    private String row(int i) {
        // Each adapter item is the displayed text of one row.
        return activity.adapter.getItem(i);
    }

    @Test
    public void showsTheDaysRows() {
        assertTrue(row(0).startsWith("ID: "));
        // Either row may come first, since no sort has been chosen yet.
        assertTrue(row(0).contains("Duration") || row(1).contains("Duration"));
    }

    @Test
    public void sortsByAColumnAndTogglesTheOrder() {
        shadowOf(activity).clickMenuItem(R.id.navigation_filter);
        // Picking the same column again reverses its order, so the orders after the second and
        // third picks are mirror images.
        Ui.clickPopupItem("Duration");
        shadowOf(activity).clickMenuItem(R.id.navigation_filter);
        Ui.clickPopupItem("Duration");
        String first = row(0), second = row(1);
        shadowOf(activity).clickMenuItem(R.id.navigation_filter);
        Ui.clickPopupItem("Duration");
        assertEquals(second, row(0));
        assertEquals(first, row(1));
    }

    @Test
    public void sortsGoalsByTheirInsertAndEditDates() throws Exception {
        // goal5 is inserted 5 days ago and edited 2 days ago. goal2 is inserted 2 days ago and
        // edited 5 days ago.
        for (int days : new int[]{5, 2}) {
            DomainGoal goal = new DomainGoal();
            goal.setId("goal" + days);
            goal.setDate(new Date());
            goal.setAttribute(Constants.STEP_GOAL);
            goal.setInsertDate(Views.daysAgo(days));
            goal.setEditDate(Views.daysAgo(7 - days));
            BasicRealm.basicInsertSync(goal);
        }
        RawDataBrowserActivity goals = Ui.openTable(Ui.launchDataSets(), "Health Goal Tracker");
        Host.await(() -> goals.adapter != null && goals.adapter.getItemCount() == 2);
        // Sorting by Edit puts goal2 (edited 5 days ago) first, and sorting by Insert puts goal5
        // (inserted 5 days ago) first. So the first pick of a column lists the oldest date at the
        // top.
        for (String[] sort : new String[][]{{"Edit", "goal2"}, {"Insert", "goal5"}}) {
            shadowOf(goals).clickMenuItem(R.id.navigation_filter);
            Ui.clickPopupItem(sort[0]);
            assertTrue(sort[0], goals.adapter.getItem(0).startsWith("ID: " + sort[1]));
        }
    }

    @Test
    public void rowsSavedUnchangedFromTheirEditFormsKeepTheirValues() throws Exception {
        DomainGoal goal = new DomainGoal();
        goal.setId("goal");
        goal.setDate(new Date());
        goal.setAttribute(Constants.STEP_GOAL);
        goal.setValue(4000);
        goal.setGoal(10000);
        goal.setInsertDate(Views.daysAgo(2));
        goal.setEditDate(Views.daysAgo(1));
        BasicRealm.basicInsertSync(goal);
        saveUnchangedFromItsEditForm("Health Goal Tracker");
        DomainGoal stored = BasicRealm.getClassArrayList(DomainGoal.class).get(0);
        // Saving stamps a new edit date, later than the day-old one set above, and leaves the
        // value and the goal as they were.
        assertTrue(stored.getEditDate().after(Views.daysAgo(1)));
        assertEquals(4000, stored.getValue(), 0);
        assertEquals(10000, stored.getGoal());

        // a weight shown in pounds and a route's speed shown in miles per hour
        RealmPreferences units = new RealmPreferences(app);
        // In these units the forms show converted figures. Saving them unchanged must convert back
        // to the stored 80 and 10.
        units.updateDomainPreferences("weight", "Pounds");
        units.updateDomainPreferences("speed", "Miles/Hour");
        // Waits until the speed unit is stored, so the forms below are shown in the new units.
        Host.await(() -> "Miles/Hour".equals(new RealmPreferences(app).getPreferences().getSpeed()));
        DomainSummaryWeight weight = new DomainSummaryWeight();
        weight.setId("weight");
        weight.setDate(new Date());
        weight.setValue(80);
        weight.setInsert(Views.daysAgo(2));
        weight.setEdit(Views.daysAgo(1));
        BasicRealm.basicInsertSync(weight);
        saveUnchangedFromItsEditForm("Weight");
        assertEquals(80, BasicRealm.getDataById("weight", DomainSummaryWeight.class).getValue(), 1e-9);

        DomainRoute route = new DomainRoute();
        route.setId("route");
        route.setBeginTimestamp(new Date(System.currentTimeMillis() - 600_000));
        route.setEndTimestamp(new Date());
        route.setBeginPlace("home");
        route.setmBeginAddress("1 home st");
        route.setBeginLocationId("home");
        route.setEndPlace("work");
        route.setmEndAddress("1 work st");
        route.setEndLocationId("work");
        route.setTransportationMode("walking");
        route.setDistance(3000);
        route.setDuration(600_000);
        route.setAverageSpeed(10);
        route.setInsert(Views.daysAgo(2));
        route.setEdit(Views.daysAgo(1));
        BasicRealm.basicInsertSync(route);
        saveUnchangedFromItsEditForm("Route");
        assertEquals(10, BasicRealm.getDataById("route", DomainRoute.class).getAverageSpeed(), 1e-9);
    }

    /** The table's only row opened in its edit form from the raw data browser and saved as shown. */
    private void saveUnchangedFromItsEditForm(String table) throws Exception {
        RawDataBrowserActivity browser = Ui.openTable(Ui.launchDataSets(), table);
        Host.await(() -> browser.adapter != null && browser.adapter.getItemCount() == 1);
        browser.floatingActionsEdit.performClick();
        RecyclerView tableRows = browser.findViewById(R.id.rvDatabase);
        // Measured and laid out by hand so findViewHolderForAdapterPosition finds a holder to
        // click.
        tableRows.measure(0, 0);
        tableRows.layout(0, 0, 1000, 2000);
        tableRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Submitting in edit mode opens the selected row's form as a dialog, which is why the main
        // looper is idled next.
        browser.floatingActionsSubmit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInsertEditAddUpdate).performClick();
    }

    @Test
    public void deletesSelectedRowsAfterAnEdit() throws Exception {
        // Waits until the browser has set up the submit button.
        Host.await(() -> activity.floatingActionsSubmit != null && activity.floatingActionsSubmit.hasOnClickListeners());
        activity.floatingActionsEdit.performClick();
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.floatingActionsSubmit.performClick();
        // The edit form is closed without saving, so both rows remain. The delete that follows
        // must still work after an edit.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        activity.floatingActionsDelete.performClick();
        // Laid out again after the dialog, before the row to delete is selected.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.floatingActionsSubmit.performClick();
        // Accepts the delete prompt.
        Ui.confirm();
        // One of the two sessions is gone from both the store and the list.
        assertEquals(1, BasicRealm.getClassArrayList(DomainPhoneActivity.class).size());
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void exportsTheTableAsCsvToShare() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.navigation_share);
        Ui.clickPopupItem("Export As Table");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri csv = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Three lines: the header and the two sessions.
        assertEquals(3, Files.readAllLines(new File(csv.getPath()).toPath()).size());
    }
}
