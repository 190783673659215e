/*
 * Tests the custom counter screen, reading what was saved back as DomainCounter rows through
 * BasicRealm. The first test creates a counter from the "Thing Counter" widget slot and expects
 * its card on the first dashboard page. The second test renames an existing counter chosen by its
 * "Label" extra and then removes it through a button found by its text. `pickColour` accepts the
 * colour dialog without changing it, so every save in these tests stores "#313C93".
 */
package ca.fenvomex.atlys.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.widgets.DashboardPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The custom counter screen. */
@RunWith(RobolectricTestRunner.class)
public class CounterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Opens the picker from its view and presses the dialog's positive button. The main looper is
     * then idled so the dialog's callback runs before anything is saved.
     */
    private static void pickColour(CounterActivity a) {
        a.findViewById(R.id.colorPickerCounter).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void saveStoresTheCounterAndPutsItsCardOnTheDashboard() {
        // The widget index is found by scanning the catalogue for "Thing Counter". If the name is
        // missing, get runs past the end and throws IndexOutOfBoundsException.
        int index = 0;
        while (!new DashboardPages(ctx).getAllWidget().get(index).getName().equals("Thing Counter")) index++;
        CounterActivity a = Robolectric.buildActivity(CounterActivity.class,
                new Intent(ctx, CounterActivity.class).putExtra("index", index)).setup().get();
        ((EditText) a.findViewById(R.id.editCounterLabel)).setText("water");
        pickColour(a);
        a.findViewById(R.id.btnCounterSave).performClick();

        List<DomainCounter> stored = BasicRealm.getClassArrayList(DomainCounter.class);
        assertEquals(1, stored.size());
        assertEquals("water", stored.get(0).getLabel());
        // A freshly saved counter starts at a count of 0.
        assertEquals(0, stored.get(0).getCount());
        assertEquals("#313C93", stored.get(0).getColor());
        // The first widget of the first stored dashboard page must be the counter card. Saving
        // then returns to the dashboard.
        assertEquals("Thing Counter", new DashboardPages(ctx).getDashboards().get(0).get(0).getName());
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void labelExtraUpdatesThenRemovesTheCounter() {
        // The existing counter is dated one day back with a count of 6, so a rename that added to
        // it would change the total checked below.
        new RealmCounter(ctx).insert(Views.daysAgo(1), 6, "#112233", "water");
        CounterActivity a = Robolectric.buildActivity(CounterActivity.class,
                new Intent(ctx, CounterActivity.class).putExtra("Label", "water")).setup().get();
        ((EditText) a.findViewById(R.id.editCounterLabel)).setText("tea");
        pickColour(a);
        ((Button) a.findViewById(R.id.btnCounterSave)).performClick();
        List<DomainCounter> stored = BasicRealm.getClassArrayList(DomainCounter.class);
        // Saving under the new label leaves two rows, and each one must carry the new label and
        // the accepted colour.
        assertEquals(2, stored.size());
        long total = 0;
        for (DomainCounter counter : stored) {
            assertTrue(counter.getLabel().equals("tea") && counter.getColor().equals("#313C93"));
            total += counter.getCount();
        }
        // the renamed counter's count is not raised
        assertEquals(6, total);

        // A fresh activity is opened under the new label, and the remove button is found by text
        // that includes that label.
        a = Robolectric.buildActivity(CounterActivity.class,
                new Intent(ctx, CounterActivity.class).putExtra("Label", "tea")).setup().get();
        Views.text(a.LLCounter, "Remove Counter for tea").performClick();
        assertEquals(0, BasicRealm.getClassArrayList(DomainCounter.class).size());
    }
}
