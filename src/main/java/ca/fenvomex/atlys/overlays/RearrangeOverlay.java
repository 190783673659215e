/*
 * Shows the first dashboard page's widgets as a drag-and-drop list so the user can reorder them,
 * or remove them with a left swipe, and then writes the new order back to preferences. onCreate
 * reads the theme, loads the dashboard pages and finds the views, then fillList turns page 0 into
 * (position, name) rows held by the adapter. Confirm reloads the stored pages and rebuilds page 0
 * from the adapter's current row order, using each row's id as an index into the stored page. Back
 * only closes the dialog, and nothing is stored unless confirm is pressed.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.viewElements.ItemAdapter;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;

import com.google.gson.Gson;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import java.util.ArrayList;
import java.util.List;

public class RearrangeOverlay extends Dialog implements View.OnClickListener {
    public DragListView dlRearrange;
    public Button btnRearrangeBack;
    public Button btnRearrangeConfirm;
    public Activity activity;


    public Dialog d;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public DashboardPages dashboardPages;
    /**
     * Dashboard pages of widgets, where index 0 is the page being edited; onCreate replaces this
     * empty list with the loaded pages.
     */
    public List<List<Widget>> transactionDash = new ArrayList<>();
    /**
     * Rows shown by the adapter: first is the widget's position in page 0 at load time, second is
     * its name.
     */
    public ArrayList<Pair<Long, String>> mItemArray;

    public RearrangeOverlay(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    /**
     * Reads preferences, transactionDash, mItemArray and dlRearrange, so it must run after
     * onCreate has set all four. Row ids come from the loop index, e.g. a page 0 of [Clock, Steps]
     * gives rows (0, Clock) and (1, Steps), while an empty page 0 gives an empty list.
     */
    private void fillList() {
        //Item data
        for (int i = 0; i < transactionDash.get(0).size(); i++) {
            mItemArray.add(new Pair<>((long) i, transactionDash.get(0).get(i).getName()));
        }
        dlRearrange.setLayoutManager(new LinearLayoutManager(activity));
        ItemAdapter listAdapter;
        String theme = preferences.getString(Constants.APP_THEME, "Light");

        // The default "Light" and any value other than "Dark" select the light row layout.
        if (theme.equals("Dark")) {
            listAdapter = new ItemAdapter(mItemArray, R.layout.list_item_dark, R.id.image, false);
        } else {
            listAdapter = new ItemAdapter(mItemArray, R.layout.list_item, R.id.image, false);
        }

        dlRearrange.setAdapter(listAdapter, false);
        // Rows move only vertically, so a drag can change only their order.
        dlRearrange.setCanDragHorizontally(false);
        dlRearrange.setSwipeListener(new ListSwipeHelper.OnSwipeListener() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
            }

            @Override
            public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection) {
                try {
                    // Right swipes are ignored; together with onItemSwiping this leaves the left
                    // swipe as the only one that removes a row.
                    if (swipedDirection == ListSwipeItem.SwipeDirection.RIGHT)
                        return;
                    // A left swipe removes the widget from the list
                    if (swipedDirection == ListSwipeItem.SwipeDirection.LEFT) {
                        Pair<Long, String> mItem = (Pair<Long, String>) item.getTag();
                        // The position is looked up from the row's tag when the swipe ends,
                        // because earlier drags may have moved the row since it was bound.
                        int deletePosition = dlRearrange.getAdapter().getPositionForItem(mItem);
                        dlRearrange.getAdapter().removeItem(deletePosition);
                        // Page 0 keeps its stored order while rows are dragged, so the widget is
                        // removed from it by name, not by the row's position.
                        transactionDash.get(0).remove(dashboardPages.findWidgetByNameDash0(mItem.second));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemSwiping(ListSwipeItem item, float swipedDistance) {
                // Limits each row being swiped to the left direction.
                item.setSupportedSwipeDirection(ListSwipeItem.SwipeDirection.LEFT);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be called before setContentView; the theme then picks the dark or the light dialog
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(activity);
        editor = preferences.edit();
        String theme = preferences.getString(Constants.APP_THEME, "Light");
        if (theme.equals("Dark")) {
            setContentView(R.layout.rearrange_overlay_dark);
        } else {
            setContentView(R.layout.rearrange_overlay);
        }


        dlRearrange = (DragListView) findViewById(R.id.dlRearrange);
        btnRearrangeBack = (Button) findViewById(R.id.btnRearrangeBack);
        btnRearrangeConfirm = (Button) findViewById(R.id.btnRearrangeConfirm);

        dashboardPages = new DashboardPages(activity);
        // The confirm handler loads its own copy of the pages, so only the adapter's rows, not
        // this list, decide what gets saved.
        transactionDash = dashboardPages.getDashboards();

        btnRearrangeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnRearrangeConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Page 0 is rebuilt in the adapter's current order from freshly loaded
                    // dashboards, each row's id being its widget's position there. The other
                    // pages are saved as they are.
                    List<Pair<Long, String>> tmpItemArray = dlRearrange.getAdapter().getItemList();
                    // Example: stored page 0 is [A, B, C]; the user drags C to the top and swipes
                    // B away, leaving rows (2, C) and (0, A), so the new page 0 is [C, A]. If a
                    // row id is past the end of the stored page, the lookup throws, the exception
                    // is caught, and nothing is written.
                    List<List<Widget>> storedDashboardPages = new DashboardPages(activity).getDashboards();
                    List<List<Widget>> tmpDashboardPages = new ArrayList<>();
                    tmpDashboardPages.add(new ArrayList<Widget>());
                    for (int i = 0; i < tmpItemArray.size(); i++) {
                        Pair<Long, String> tmpPair = tmpItemArray.get(i);
                        tmpDashboardPages.get(0).add(storedDashboardPages.get(0).get(tmpPair.first.intValue()));
                    }
                    tmpDashboardPages.addAll(storedDashboardPages.subList(1, storedDashboardPages.size()));
                    // The full page list is stored as one JSON string under DASHBOARD_PAGES, and
                    // apply writes it asynchronously.
                    editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(tmpDashboardPages));
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes whether or not the save succeeded.
                dismiss();
            }
        });
        // Must exist before fillList runs, because fillList appends to it.
        mItemArray = new ArrayList<>();
        fillList();

    }
}
