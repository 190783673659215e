/*
 * Navigation and tap helpers for the data-sets screens. launchDataSets goes through Screens to the
 * dashboard and taps its controls tab. openTable and fromHubMenu open the hub's breadcrumb popup
 * and pick a row. next checks which activity was just requested before the caller builds it with
 * Robolectric. clickPopupItem and confirm act on the newest popup window or alert dialog, while
 * find, texts and holder walk view trees. Each step assumes the previous one left the expected
 * screen or window showing, and fails with an AssertionError or an exception when it did not.
 */
package ca.fenvomex.atlys.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Taps on what the screens show: popup menu rows, dialog buttons, texts in a view tree. */
final class Ui {

    /** From the launcher: a logged-in user reaches the dashboard, then its data sets tab. */
    static DataSetsActivity launchDataSets() throws Exception {
        // The returned preferences are not needed; the login flag only has to be stored before the
        // launcher runs.
        Screens.loggedIn();
        DashboardActivity dashboard = Screens.launchDashboard();
        // The click's return value is not checked here; next below fails instead if no
        // DataSetsActivity start was recorded.
        dashboard.findViewById(ca.fenvomex.atlys.R.id.navigation_controls).performClick();
        return Robolectric.buildActivity(DataSetsActivity.class, next(dashboard, DataSetsActivity.class)).setup().get();
    }

    /** From the data sets hub (empty tables shown): the given table's card opened. */
    static RawDataBrowserActivity openTable(DataSetsActivity hub, String table) throws Exception {
        // Clicking the breadcrumb item opens a popup, which clickPopupItem then finds as the
        // application's latest popup window.
        shadowOf(hub).clickMenuItem(ca.fenvomex.atlys.R.id.navigation_breadcrumb);
        clickPopupItem("Show Empty Tables");
        // The cards fill in asynchronously, so this waits until a view group holding the table's
        // title exists; the next line repeats the search because the holder isn't kept.
        ca.fenvomex.atlys.worker.Host.await(() -> holder(hub.findViewById(ca.fenvomex.atlys.R.id.activity_data_set), table) != null);
        ((View) holder(hub.findViewById(ca.fenvomex.atlys.R.id.activity_data_set), table).getParent()).performClick();
        return Robolectric.buildActivity(RawDataBrowserActivity.class, next(hub, RawDataBrowserActivity.class)).setup().get();
    }

    /** The hub menu item that opens the given screen. */
    static <T extends Activity> T fromHubMenu(DataSetsActivity hub, String item, Class<T> screen) {
        shadowOf(hub).clickMenuItem(ca.fenvomex.atlys.R.id.navigation_breadcrumb);
        clickPopupItem(item);
        return Robolectric.buildActivity(screen, next(hub, screen)).setup().get();
    }

    /** The intent the screen just sent to start the given activity. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The application's record is tried first, then the activity's; getNextStartedActivity
        // removes the intent it returns, so a second call won't see the same start.
        if (next == null) next = shadowOf(from).getNextStartedActivity();
        // A missing intent, or one for another class, raises an AssertionError naming the expected
        // screen; the wrong intent has already been taken off the record by then.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return next;
    }

    /** Taps the row titled {@code title} in the popup menu shown last. */
    static void clickPopupItem(String title) {
        // Only the most recent popup window is searched; if another popup opened after the menu,
        // that one is searched instead.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(window.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is compared through String.valueOf, so an adapter of plain strings, or of
            // items whose toString is the title, matches; the comparison is exact and
            // case-sensitive.
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no popup row " + title);
    }

    /** Taps the positive button of the alert dialog shown last. */
    static void confirm() {
        // Idling first lets a dialog that was posted to the main looper reach the shown list
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from newest to oldest so the last shown dialog that is still showing wins; only
        // androidx AlertDialog instances count, a platform android.app.AlertDialog is passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idles again so the click's listeners and anything they post have run before the
                // caller continues.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alert dialog shown");
    }

    /**
     * Returns the first match in depth-first pre-order, root included, or null when nothing
     * matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Texts of the visible text views under root, in tree order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view drops its whole subtree, so hidden rows contribute no texts.
        if (root.getVisibility() != View.VISIBLE) return out;
        // Subclasses such as Button or Switch are TextViews too, so their labels are included.
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The visible view whose text view reads {@code text}: the card or row that holds it. */
    static View holder(View root, String text) {
        // Returns the direct parent of the first text view, depth-first, whose text equals text
        // exactly; a non-visible group is skipped with its children, but the matching text view's
        // own visibility is not checked.
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) return root;
                View found = holder(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Ui() {
    }
}
