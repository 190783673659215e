/*
 * A Robolectric test that inserts a Screen Time row through InsertEditOverlay. It opens the Screen
 * Time table from the data-sets hub, opens the overlay with the add button, types a duration and
 * sets the start and end with pick. Each time goes through a date dialog followed by a
 * time-with-seconds dialog. The row stored through BasicRealm is then checked.
 */
package ca.fenvomex.atlys.activities;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.InsertEditOverlay;
import ca.fenvomex.atlys.worker.Host;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A screen-time record typed into the insert overlay of the raw data browser. */
@RunWith(RobolectricTestRunner.class)
public class InsertEditOverlayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void insertsARecordPickedWithTheDateAndTimePickers() throws Exception {
        RawDataBrowserActivity activity = Ui.openTable(Ui.launchDataSets(), "Screen Time");
        // The add button gets its listener only after the table loads, so clicking before then
        // would open no overlay.
        Host.await(() -> activity.floatingActionsAdd != null && activity.floatingActionsAdd.hasOnClickListeners());
        activity.floatingActionsAdd.performClick();
        InsertEditOverlay overlay = (InsertEditOverlay) ShadowDialog.getLatestDialog();
        // Idling finishes building the overlay's rows before they are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ((EditText) overlay.findViewById(R.string.insert1)).setText("12");
        // Worked example: the start is 9:30:00 and the end 9:42:05 on the offered day, so close
        // minus open is 12 minutes and 5 seconds (725000 ms). The typed 12 is stored as 720000 ms
        // of duration.
        pick(overlay, R.string.insert2, 9, 30, 0);
        pick(overlay, R.string.insert3, 9, 42, 5);
        overlay.findViewById(R.id.btnInsertEditAddUpdate).performClick();

        List<DomainPhoneActivity> rows = BasicRealm.getClassArrayList(DomainPhoneActivity.class);
        assertEquals(1, rows.size());
        assertEquals(12 * 60_000L, rows.get(0).getDuration());
        // Rows entered by hand are tagged with SOURCE_USER.
        assertEquals(Constants.SOURCE_USER, rows.get(0).getSource());
        assertEquals(12 * 60_000L + 5000, rows.get(0).getClose().getTime() - rows.get(0).getOpen().getTime());
    }

    /** Taps a date row, keeps the offered day and sets the time in the time picker with seconds. */
    private void pick(InsertEditOverlay overlay, int row, int hour, int minute, int second) {
        ((android.view.View) overlay.findViewById(row).getParent()).performClick();
        // The view found by the row id sits inside a clickable parent, and clicking that parent
        // opens the date dialog. Accepting it keeps the day it offers.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog opens only after the date is accepted and the main looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MyTimePickerDialog time = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
        // The time picker with seconds is searched for in the dialog's decor view, because the
        // dialog exposes no getter for it.
        com.ikovac.timepickerwithseconds.TimePicker picker = Ui.find(time.getWindow().getDecorView(), com.ikovac.timepickerwithseconds.TimePicker.class);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        picker.setCurrentSecond(second);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time be written into the overlay row before the next pick or the save.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
