/*
 * Tests the dashboard cards that lead elsewhere or change data. The shared `dashboard` setup
 * stores today's "water" counter at 3, places the counter, route-map and steps cards in that
 * order, and waits for the steps bar chart to appear. The tests then long-press the chart, press
 * the counter's plus and minus children, and follow the route-map link. Counter changes are
 * checked both in the card's text and in the stored rows, summed by `todaysWater`.
 */
package ca.fenvomex.atlys.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.model.DomainCounter;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Dashboard cards that lead to the expanded view, count, or open the route map. */
@RunWith(RobolectricTestRunner.class)
public class DashboardCardsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** From the launcher to the dashboard, with a counter, the route-map card and a steps chart on it. */
    static DashboardActivity dashboard(Context ctx) throws Exception {
        new RealmCounter(ctx).insert(Views.daysAgo(0), 3, "#112233", "water");
        Screens.placeWidgets(Screens.loggedIn(), "Thing Counter", "Routes Map", "Daily Steps");
        DashboardActivity a = Screens.launchDashboard();
        View cards = a.findViewById(R.id.DashScrollLL);
        // The steps chart is drawn after launch, so the method waits for it rather than returning
        // a dashboard without the chart.
        Screens.await(() -> Views.first(cards, BarChart.class) != null);
        return a;
    }

    /**
     * Sums the counts of every stored counter. The setup stores only the "water" counter, so the
     * sum is that counter's total.
     */
    private static int todaysWater() {
        int sum = 0;
        for (DomainCounter c : BasicRealm.getClassArrayList(DomainCounter.class)) sum += c.getCount();
        return sum;
    }

    @Test
    public void longPressOnAChartOpensItsExpandedView() throws Exception {
        DashboardActivity a = dashboard(ctx);
        Views.first(a.findViewById(R.id.DashScrollLL), BarChart.class).performLongClick();
        Intent expanded = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpandedViewActivity.class.getName(), expanded.getComponent().getClassName());
        // The steps card was placed third, so its widget index is 2.
        assertEquals(2, expanded.getIntExtra("Widget Index", -1));

        ExpandedViewActivity view = Robolectric.buildActivity(ExpandedViewActivity.class, expanded).setup().get();
        assertEquals("Daily Steps", view.getSupportActionBar().getTitle());
        // The expanded view is titled with the widget's name and draws its own bar chart once
        // loaded.
        Screens.await(() -> Views.first(view.SVExpandedView, BarChart.class) != null);
    }

    @Test
    public void plusAndMinusCountTheCounter() throws Exception {
        DashboardActivity a = dashboard(ctx);
        // The counter's row is found through its count text "3", which is what the card shows at
        // the start.
        TextView count = Views.text(a.findViewById(R.id.DashScrollLL), "3");
        LinearLayout row = (LinearLayout) count.getParent();
        // Child 2 is the plus control. The text must read "4" at once, while the stored total may
        // only catch up later, hence the wait.
        row.getChildAt(2).performClick();
        assertEquals("4", count.getText().toString());
        Screens.await(() -> todaysWater() == 4);

        // Child 0 is the minus control, and both the text and the stored total must return to 3.
        row.getChildAt(0).performClick();
        Screens.await(() -> "3".contentEquals(count.getText()) && todaysWater() == 3);
    }

    @Test
    public void routesMapCardOpensTheRouteMap() throws Exception {
        DashboardActivity a = dashboard(ctx);
        Views.text(a.findViewById(R.id.DashScrollLL), "Go To Routes Map").performClick();
        assertEquals(RouteMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
