/*
 * Exercises WidgetPreferencesActivity for several card kinds. open places one catalogue widget on
 * page 0 for a logged-in user and starts the screen for index 0 with an optional label extra. Each
 * test changes controls in LLWidgetPreferences, then checks what lands in preferences, Realm, the
 * stored dashboard pages or WorkManager, and which activity or result the screen leaves with. Work
 * state is read by unique work name, and background effects are awaited by pumping the main
 * looper.
 */
package ca.fenvomex.atlys.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.dao.RealmGoal;
import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;
import ca.fenvomex.atlys.worker.ProgramWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen of a dashboard card, with rows stored for it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPreferencesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private WidgetPreferencesActivity open(String widget, String label) throws Exception {
        Screens.placeWidgets(Screens.loggedIn(), widget);
        // Index 0 points at the single widget placeWidgets stores; a null label still puts the
        // "Label" extra on the intent, with a null value.
        Intent intent = new Intent(ctx, WidgetPreferencesActivity.class).putExtra("Widget Index", 0).putExtra("Label", label);
        return Robolectric.buildActivity(WidgetPreferencesActivity.class, intent).setup().get();
    }

    /**
     * Blocks on the WorkManager future and reports the first entry's state, or null when nothing
     * is queued under that unique name.
     */
    private static WorkInfo.State state(String uniqueName) throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(uniqueName).get();
        return work.isEmpty() ? null : work.get(0).getState();
    }

    @Test
    public void gpsSwitchQueuesAndCancelsTheLocationWorker() throws Exception {
        WidgetPreferencesActivity a = open("Routes Map", null);
        // The switch carries its own text, so it is found by label and cast.
        Switch gps = (Switch) Views.text(a.LLWidgetPreferences, "Device GPS");
        assertFalse(gps.isChecked());

        gps.setChecked(true);
        assertTrue(a.preferences.getBoolean(Constants.GPS_ACCSES, false));
        assertEquals(52, shadowOf(a).getLastRequestedPermission().requestCode);
        // Queueing happens off the main thread, so the test polls until the worker is scheduled.
        Screens.await(() -> ConnectionsActivity.isWorkScheduled(ctx, "LocationWorker"));

        gps.setChecked(false);
        assertFalse(a.preferences.getBoolean(Constants.GPS_ACCSES, true));
        Screens.await(() -> !ConnectionsActivity.isWorkScheduled(ctx, "LocationWorker"));
    }

    @Test
    public void counterGetsTheNewLabelAndPickedColour() throws Exception {
        // Stores a counter row labelled "water" dated a day back, the label the screen is opened
        // with below.
        new RealmCounter(ctx).insert(Views.daysAgo(1), 4, "#112233", "water");
        WidgetPreferencesActivity a = open("Thing Counter", "water");
        ((EditText) a.findViewById(R.string.insert1)).setText("tea");
        Views.text(a.LLWidgetPreferences, "Choose Color").performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks posted by the dialog click before the update button reads the choice.
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btnWidgetPreferencesUpdate).performClick();

        for (DomainCounter counter : BasicRealm.getClassArrayList(DomainCounter.class)) {
            assertEquals("tea", counter.getLabel());
            assertEquals("#313C93", counter.getColor());
        }
        // After saving, the screen starts the dashboard.
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chartTypeAndAxisAreStoredForTheCard() throws Exception {
        WidgetPreferencesActivity a = open("Daily Steps", null);
        Spinner type = Views.first(a.LLWidgetPreferences, Spinner.class);
        // The spinner starts on "Bar"; position 0 is the entry stored as "Line" below.
        assertEquals("Bar", type.getSelectedItem());
        type.setSelection(0);
        // Idles so the spinner's selection listener runs before the update button reads the
        // choice.
        ShadowLooper.idleMainLooper();
        ((Switch) Views.text(a.LLWidgetPreferences, "Y-Axis starts at zero")).setChecked(false);
        a.findViewById(R.id.btnWidgetPreferencesUpdate).performClick();

        // A new DashboardPages rereads the pages from the preferences, so this is what was stored,
        // not what the screen holds in memory.
        Widget stored = new DashboardPages(ctx).getDashboards().get(0).get(0);
        assertEquals("Line", stored.getType());
        assertFalse(stored.isyAxisStartsAtZero());
        assertEquals(71, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void syncAndCancelControlTheProgramsWorker() throws Exception {
        PreferenceMethods.setStringPref(ctx, ProgramWorker.SIGNALLING_SERVER, "http://127.0.0.1:9");
        // Constructed only for its constructor, which runs before the program row is inserted
        // through BasicRealm.
        new RealmCounter(ctx);
        DomainProgramMetaData program = new DomainProgramMetaData();
        program.setProgramName("Group Fitness Challenge");
        // The room id becomes part of the unique work name: "ProgramWorker" plus "room7" gives
        // "ProgramWorkerroom7", read below.
        program.setRoomID("room7");
        program.setUser("me");
        program.setNicknames(new RealmList<>("ann"));
        BasicRealm.basicInsertSync(program);
        WidgetPreferencesActivity a = open("Group Fitness Challenge", null);
        String details = "";
        // The details text is found by the nickname line it contains; if several views match, the
        // last one wins.
        for (TextView t : Screens.find(a.LLWidgetPreferences, TextView.class, new ArrayList<>())) {
            if (t.getText().toString().contains("Friend's Nickname: ann")) details = t.getText().toString();
        }
        // The details string is the failure message, so a mismatch shows the whole text.
        assertTrue(details, details.contains("Worker Scheduled: false"));

        Views.text(a.LLWidgetPreferences, "SYNC").performClick();
        assertTrue(state("ProgramWorkerroom7") != WorkInfo.State.CANCELLED && state("ProgramWorkerroom7") != null);
        assertTrue(a.isFinishing());
        // SYNC restarts the same screen: it finishes and starts an intent equal to the one it was
        // opened with.
        assertEquals(a.getIntent(), shadowOf(a).getNextStartedActivity());

        // Rebuilds the screen from that intent, as the restart would.
        a = Robolectric.buildActivity(WidgetPreferencesActivity.class, a.getIntent()).setup().get();
        Views.text(a.LLWidgetPreferences, "Cancel").performClick();
        // Cancel leaves the unique work in WorkManager's records with the CANCELLED state rather
        // than removing it.
        assertEquals(WorkInfo.State.CANCELLED, state("ProgramWorkerroom7"));
    }

    @Test
    public void stepGoalIsStoredFromTheDialog() throws Exception {
        WidgetPreferencesActivity a = open("Daily Performance", null);
        // The tap goes to the row that holds the "Steps" label, the label's parent.
        View steps = (View) Views.text(a.LLWidgetPreferences, "Steps").getParent();
        steps.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Views.first(dialog.getWindow().getDecorView(), EditText.class).setText("12000");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // getGoal falls back to 10000 when no goal is stored, so reading 12000 shows the dialog's
        // value was saved.
        assertEquals(12000, new RealmGoal(ctx).getGoal(Constants.STEP_GOAL, 10000).getGoal(), 0);
        assertEquals("12000 steps", ((TextView) a.findViewById(R.string.insert4)).getText().toString());
    }
}
