/*
 * Robolectric tests that write health and app-usage rows through the app's Realm stores and wait
 * for the derived rows to appear. Each test then builds a catalogue widget's card for a date range
 * and checks the data of the chart inside it. storeFit turns pairs of (days ago, value) into Fit
 * buckets. await pumps the main looper until a row count is reached. card builds the view, and
 * find and texts search its view tree depth first.
 */
package ca.fenvomex.atlys.widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmApps;
import ca.fenvomex.atlys.data.dao.RealmHealth;
import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainSummaryAppUsage;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.utils.DateValueFormatter;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Dashboard cards of each chart type, built from stored rows, and the expanded view's date ranges. */
@RunWith(RobolectricTestRunner.class)
public class WidgetChartsTest {
    private static final long MINUTE = 60_000;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void barCardShowsStepsOfTheLastSevenDays() throws Exception {
        storeFit(DataType.TYPE_STEP_COUNT_DELTA, 2, 1200, 3, 3400);
        await(() -> BasicRealm.getClassArrayList(DomainSummarySteps.class).size() == 2);
        BarChart chart = find(card("Daily Steps", 7), BarChart.class);
        // Values come out oldest day first: the 3400 from three days ago comes before the 1200
        // from two days ago.
        assertEquals(Arrays.asList(3400f, 1200f), values(chart.getBarData()));
    }

    @Test
    public void lineCardShowsDailyHeartRate() throws Exception {
        storeFit(DataType.TYPE_HEART_RATE_BPM, 1, 64, 4, 71);
        await(() -> BasicRealm.getClassArrayList(DomainSummaryHeartRate.class).size() == 2);
        LineChart chart = find(card("Heart Rate", 7), LineChart.class);
        // As with steps, the reading from four days ago (71) comes before the one from one day ago
        // (64).
        assertEquals(Arrays.asList(71f, 64f), values(chart.getLineData()));
    }

    @Test
    public void donutCardShowsAppUsageAndOther() throws Exception {
        long end = daysAgo(1).getTime();
        // One usage entry for this package, with 20 minutes in the foreground, ending one day ago.
        new RealmApps(activity).updateData(Collections.singletonList(UsageStatsBuilder.newBuilder()
                .setPackageName(activity.getPackageName()).setFirstTimeStamp(end - 20 * MINUTE)
                .setLastTimeStamp(end).setTotalTimeInForeground(20 * MINUTE).build()));
        await(() -> BasicRealm.getClassArrayList(DomainSummaryAppUsage.class).size() == 1);
        PieChart chart = find(card("Daily App Usage", 7), PieChart.class);
        IPieDataSet slices = chart.getData().getDataSet();
        assertEquals(2, slices.getEntryCount());
        // The first slice is this app's 20 minutes, which is 1,200,000 ms. The rest of the day
        // appears as a second slice labelled "Other".
        assertEquals(20 * MINUTE, slices.getEntryForIndex(0).getValue(), 0);
        assertEquals("Other", slices.getEntryForIndex(1).getLabel());
    }

    @Test
    public void gaugeAndIndicatorCardsShowTheLatestDaySteps() throws Exception {
        // Stores 5000 steps today and 3000 yesterday. The week's average is 4000, and 5000 / 4000
        // = 1.25 gives the "25% above average" text. 50 is 5000 against the 10000 daily target
        // that the goal test also expects.
        storeFit(DataType.TYPE_STEP_COUNT_DELTA, 0, 5000, 1, 3000);
        await(() -> BasicRealm.getClassArrayList(DomainSummarySteps.class).size() == 2);
        ArcProgress stepsGauge = find(card("Daily Performance", 7), ArcProgress.class);
        assertEquals(50, stepsGauge.getProgress());
        List<String> texts = new ArrayList<>();
        texts(card("Recent Steps", 7), texts);
        assertTrue(texts.toString(), texts.contains("5000 steps") && texts.contains("25% above average for the week"));
    }

    @Test
    public void speedCardsSortSamplesIntoWalkingCyclingAndDrivingAsLineOrBar() throws Exception {
        // Stores four pairs: 1 and 3 m/s two days ago, and 10 and 20 m/s one day ago. This type
        // has three fields and each gets the same value, so 4 × 3 = 12 health rows are awaited.
        storeFit(DataType.AGGREGATE_SPEED_SUMMARY, 2, 1, 2, 3, 1, 10, 1, 20);
        await(() -> BasicRealm.getClassArrayList(DomainHealth.class).size() == 12);
        // Both cards come from the same Widget instance, so setType("Bar") makes the second card a
        // bar chart.
        Widget speed = widget("Speed");
        LineChart line = find(card(speed, 7), LineChart.class);
        speed.setType("Bar");
        BarChart bar = find(card(speed, 7), BarChart.class);
        for (ChartData<?> data : Arrays.<ChartData<?>>asList(line.getLineData(), bar.getBarData())) {
            assertEquals(Arrays.asList("Walking", "Driving", "Cycling"), labels(data));
            // Speeds are shown in km/h, m/s × 3.6: 1→3.6 is walking, 20→72 is driving, and 3→10.8
            // and 10→36 are cycling. Values are listed per data set in label order.
            assertEquals(Arrays.asList(3.6f, 72f, 10.8f, 36f), values(data));
        }
    }

    @Test
    public void goalCardsShowEachDayBesideItsTarget() throws Exception {
        storeFit(DataType.TYPE_STEP_COUNT_DELTA, 3, 5000, 2, 12500);
        await(() -> BasicRealm.getClassArrayList(DomainGoal.class).size() == 4);
        BarChart chart = find(card("Step Goal", 7), BarChart.class);
        // The first data set is the daily steps (5000, then 12500). The second is a target of
        // 10000 for each of the two days.
        assertEquals(Arrays.asList(5000f, 12500f, 10000f, 10000f), values(chart.getBarData()));
    }

    @Test
    public void rangesOfDayWeekMonthAndYearChooseTheRowsShown() throws Exception {
        // Rows are stored at 3, 20 and 200 days ago. Ranges of 1, 7, 30 and 365 days therefore
        // take in 0, 1, 2 and 3 of them.
        storeFit(DataType.TYPE_STEP_COUNT_DELTA, 3, 900, 20, 800, 200, 700);
        await(() -> BasicRealm.getClassArrayList(DomainSummarySteps.class).size() == 3);
        int[] expected = {0, 1, 2, 3};
        int[] days = {1, 7, 30, 365};
        for (int i = 0; i < days.length; i++) {
            BarChart chart = find(card("Daily Steps", days[i]), BarChart.class);
            // With no rows in range the chart has no bar data, which counts as 0 shown.
            int shown = chart.getBarData() == null ? 0 : chart.getBarData().getEntryCount();
            assertEquals("days " + days[i], expected[i], shown);
            String pattern = ((DateValueFormatter) chart.getXAxis().getValueFormatter()).pattern;
            // The axis uses the "MM-dd" pattern only for ranges longer than a week.
            assertEquals(days[i] > 7, pattern.equals("MM-dd"));
        }
    }

    /** The catalogue widget's card for the range from `days` days ago to now, as the app builds it. */
    private View card(String name, int days) {
        return card(widget(name), days);
    }

    /**
     * Each call builds a new Charts and covers the range from daysAgo(days) up to the present
     * moment.
     */
    private View card(Widget widget, int days) {
        return widget.createChart(activity, new Charts(activity), 0, daysAgo(days), new Date(), null, null);
    }

    private Widget widget(String name) {
        // Builds a new DashboardPages on each call, so a setType on one returned widget does not
        // carry over to later lookups.
        for (Widget widget : new DashboardPages(activity).allWidget) {
            if (widget.getName().equals(name)) return widget;
        }
        throw new AssertionError("no widget " + name);
    }

    /** Pairs of (days ago, value) stored as Fit buckets through the app's health store. */
    private void storeFit(DataType type, double... daysAndValues) {
        List<Bucket> buckets = new ArrayList<>();
        for (int i = 0; i < daysAndValues.length; i += 2) {
            long t = daysAgo((int) daysAndValues[i]).getTime();
            // The values array has one entry per field of the type, all set to the same value.
            double[] values = new double[type.getFields().size()];
            Arrays.fill(values, daysAndValues[i + 1]);
            DataPoint point = new DataPoint(type, t, t + MINUTE, values);
            buckets.add(new Bucket(t, t + MINUTE, Collections.singletonList(new DataSet(type, Collections.singletonList(point)))));
        }
        new RealmHealth(activity).updateDataWithBuckets(buckets);
    }

    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // Five minutes are taken off as well, so a bucket stored at 0 days ago (t to t + one
        // minute) ends before the current time.
        c.add(Calendar.MINUTE, -5);
        c.add(Calendar.DATE, -days);
        return c.getTime();
    }

    private static List<String> labels(ChartData<?> data) {
        List<String> labels = new ArrayList<>();
        for (Object set : data.getDataSets()) labels.add(((IDataSet<?>) set).getLabel());
        return labels;
    }

    private static List<Float> values(ChartData<?> data) {
        List<Float> ys = new ArrayList<>();
        for (Object set : data.getDataSets()) {
            IDataSet<?> s = (IDataSet<?>) set;
            for (int i = 0; i < s.getEntryCount(); i++) ys.add(s.getEntryForIndex(i).getY());
        }
        return ys;
    }

    /**
     * Depth-first in child order: returns the first view of the type, or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Idles the main looper each round so work posted to it runs. It gives up after 500 rounds
        // of 20 ms, about 10 s, and then fails on the assertion below.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("stored rows not written in time", condition.getAsBoolean());
    }
}
