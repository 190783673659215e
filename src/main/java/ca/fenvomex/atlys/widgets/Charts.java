/*
 * Builds the Android views behind dashboard widgets: MPAndroidChart line, bar and pie charts,
 * Realm-backed counters, tool rows, goal gauges and trend indicators. Entry data comes from the
 * DataLine, DataBar, DataPie and DataIndicator helpers made in the constructor. getLineData,
 * getBarData and getPie shape that data, and getSingleLineChart, getSingleBarChart and getPieChart
 * render it. Most builders branch on whether the context's class name contains
 * "ExpandedViewActivity": a compact card, or a larger view whose extra lists are built on
 * background threads and attached through runOnUiThread. Long presses start ExpandedViewActivity
 * with a "Widget Index" extra, and colours follow the stored APP_THEME value.
 */
package ca.fenvomex.atlys.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.AppPermissionsReportActivity;
import ca.fenvomex.atlys.activities.ExpandedViewActivity;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.dao.RealmGoal;
import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.dao.RealmProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.ChartColor;
import ca.fenvomex.atlys.data.utils.CustomBarChartRender;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.DateValueFormatter;
import ca.fenvomex.atlys.data.utils.YValueFormatter;
import ca.fenvomex.atlys.data.widgets.DataBar;
import ca.fenvomex.atlys.data.widgets.DataIndicator;
import ca.fenvomex.atlys.data.widgets.DataLine;
import ca.fenvomex.atlys.data.widgets.DataPie;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.CleanGoogleOverlay;
import ca.fenvomex.atlys.overlays.EmailOverlay;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import io.realm.RealmQuery;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps no chart state between calls beyond the fields set in the constructor, and each builder
 * creates fresh views, so one instance can build many widgets for the same context. Several paths
 * cast context to Activity, so it must be an Activity whenever those paths run.
 */
public class Charts {

    /**
     * Encrypted store, read in this class only for the APP_THEME key. Any value other than "Dark",
     * including a missing key, gives the light-theme colours.
     */
    public SharedPreferences preferences;
    /**
     * Snapshot of the user's unit and format preferences, taken once in the constructor. Marker
     * units, axis formatters and conversions read this snapshot, while the Walk Distance and
     * Weight data paths read the preferences again at call time.
     */
    public DomainPreferences domainPreferences;
    public RealmPreferences realmPreferences;
    public Context context;
    /**
     * Full display height and width in pixels. Chart cards use a quarter of the height on the
     * dashboard and half of it in the expanded view, and widths subtract fixed pixel margins from
     * width.
     */
    public int height;
    public int width;
    /**
     * Data helpers share this context and are reused by every builder call.
     */
    public DataLine dataLine;
    public DataBar dataBar;
    public DataIndicator dataIndicator;
    public DataPie dataPie;

    public Charts(Context context) {
        this.context = context;
        dataLine = new DataLine(context);
        dataBar = new DataBar(context);
        dataIndicator = new DataIndicator(context);
        dataPie = new DataPie(context);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        realmPreferences = new RealmPreferences(context);
        domainPreferences = realmPreferences.getPreferences();

        // Resources.getSystem() reports the whole device display regardless of the context's own
        // configuration, so these sizes do not depend on the window that the widget ends up in.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
    }

    /**
     * Maps a widget type to bar data. Single-series types wrap the helper's entries in one set
     * that has a fixed palette colour and the caller's label. Speed and the goal types take whole
     * lists of sets from the helper. An unlisted type leaves barDataSet null and reaches the final
     * return with it.
     */
    public BarData getBarData(String type, Date startDate, Date endDate, String label) {
        BarDataSet barDataSet = null;
        switch (type) {
            case "Calories":
                barDataSet = new BarDataSet(dataBar.getCaloriesEntriesLimitedBar(startDate, endDate), label);
                barDataSet.setColor(new ChartColor().MY_COLORS[10]);
                return new BarData(barDataSet);
            case "Steps":
                barDataSet = new BarDataSet(dataBar.getStepsEntriesLimitedBar(startDate, endDate), label);
                barDataSet.setColor(new ChartColor().MY_COLORS[12]);
                return new BarData(barDataSet);
            case "Speed":
                // Speed uses the sets exactly as the data layer builds them, ignoring label and
                // colour.
                return new BarData(dataBar.getFitSpeedEntriesLimitedBar(startDate, endDate));
            case "Screen Time":
                barDataSet = new BarDataSet(dataBar.getScreenEntriesLimitedBar(startDate, endDate), label);
                barDataSet.setColor(new ChartColor().MY_COLORS[4]);
                // Unlike the other cases, this one breaks instead of returning, so it ends at the
                // final return, which wraps the same set.
                break;
            case "Heart Rate":
                barDataSet = new BarDataSet(dataBar.getHeartRateEntriesBar(startDate, endDate), label);
                barDataSet.setColor(new ChartColor().MY_COLORS[16]);
                return new BarData(barDataSet);
            case "Sleep":
                barDataSet = new BarDataSet(dataBar.getSleepEntriesBar(startDate, endDate), label);
                barDataSet.setColor(new ChartColor().MY_COLORS[15]);
                return new BarData(barDataSet);
            case "Weight":
                // Weight ignores the label argument and names the set with the weight unit from a
                // fresh RealmPreferences read, so the legend shows the unit the user has chosen at
                // call time.
                barDataSet = new BarDataSet(dataBar.getWeightEntriesBar(startDate, endDate), new RealmPreferences(context).getPreferences().getWeight());
                barDataSet.setColor(new ChartColor().MY_COLORS[9]);
                return new BarData(barDataSet);
            case "Calorie Goal": {
                // Goal types pass the label and a colour to the helper, which builds every set
                // itself. The three goal cases differ only in the palette index.
                List<IBarDataSet> iBarDataSets = dataBar.getGoalEntriesLimitedBar(startDate, endDate, label, new ChartColor().MY_COLORS[0]);
                return new BarData(iBarDataSets);
            }
            case "Step Goal": {
                List<IBarDataSet> iBarDataSets = dataBar.getGoalEntriesLimitedBar(startDate, endDate, label, new ChartColor().MY_COLORS[5]);
                return new BarData(iBarDataSets);
            }
            case "Distance Goal": {
                List<IBarDataSet> iBarDataSets = dataBar.getGoalEntriesLimitedBar(startDate, endDate, label, new ChartColor().MY_COLORS[16]);
                return new BarData(iBarDataSets);
            }
        }
        return new BarData(barDataSet);
    }

    /**
     * Builds line data for one widget type. Single-series types set a line width of 6, while the
     * multi-set types below double the set's own width.
     */
    public LineData getLineData(String type, Date startDate, Date endDate, String label) {
        LineDataSet lineDataSet;
        switch (type) {
            case "Calories":
                lineDataSet = new LineDataSet(dataLine.getCaloriesEntriesLimited(startDate, endDate), label);
                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                lineDataSet.setColor(new ChartColor().MY_COLORS[0]);
                lineDataSet.setLineWidth(6f);
                return new LineData(lineDataSet);
            case "Steps":
                lineDataSet = new LineDataSet(dataLine.getStepsEntriesLimited(startDate, endDate), label);
                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                lineDataSet.setColor(new ChartColor().MY_COLORS[5]);
                lineDataSet.setLineWidth(6f);
                return new LineData(lineDataSet);
            case "Walk Distance":
                // Walk Distance hands the helper a freshly read preferences object instead of the
                // domainPreferences snapshot, so a unit change made after this Charts object was
                // built is picked up here.
                lineDataSet = new LineDataSet(dataLine.getWalkDistanceEntriesLimited(realmPreferences.getPreferences(), startDate, endDate), label);
                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                lineDataSet.setColor(new ChartColor().MY_COLORS[5]);
                lineDataSet.setLineWidth(6f);
                return new LineData(lineDataSet);
            case "Speed":
                // The cast to LineDataSet needs the helper to return concrete LineDataSet
                // instances. Any other ILineDataSet implementation would throw ClassCastException
                // here, and the same holds for every multi-set case below.
                List<ILineDataSet> speedLineDataSets = dataLine.getFitSpeedEntriesLimited(startDate, endDate);
                for (int i = 0; i < speedLineDataSets.size(); i++) {
                    LineDataSet set = (LineDataSet) speedLineDataSets.get(i);
                    set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    set.setLineWidth(6f);
                }
                return new LineData(speedLineDataSets);
            case "Screen Time":
                lineDataSet = new LineDataSet(dataLine.getScreentimeEntriesLimited(startDate, endDate), label);
                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                lineDataSet.setColor(new ChartColor().MY_COLORS[5]);
                lineDataSet.setLineWidth(6f);
                return new LineData(lineDataSet);
            case "Heart Rate":
                lineDataSet = new LineDataSet(dataLine.getHeartRateEntriesLine(startDate, endDate), label);
                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                lineDataSet.setColor(new ChartColor().MY_COLORS[16]);
                lineDataSet.setLineWidth(6f);
                return new LineData(lineDataSet);
            case "Sleep":
                lineDataSet = new LineDataSet(dataLine.getSleepEntriesLine(startDate, endDate), label);
                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                lineDataSet.setColor(new ChartColor().MY_COLORS[15]);
                lineDataSet.setLineWidth(6f);
                return new LineData(lineDataSet);
            case "Location":
                // Location sets only get the curve mode; they keep their own line width and colour.
                List<ILineDataSet> routeDataSets = dataLine.getRouteDistanceEntriesLimited(startDate, endDate);
                for (int i = 0; i < routeDataSets.size(); i++) {
                    LineDataSet set = (LineDataSet) routeDataSets.get(i);
                    set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                }
                return new LineData(routeDataSets);
            case "Group Fitness":
                // The label is forwarded to the helper. createProgram passes the metric name here,
                // such as "Calories" or "Steps", and later matches the returned set labels against
                // program users and nicknames.
                List<ILineDataSet> groupLineDataSets = dataLine.getGroupFitnessEntriesLimited(startDate, endDate, label);
                for (int i = 0; i < groupLineDataSets.size(); i++) {
                    LineDataSet set = (LineDataSet) groupLineDataSets.get(i);
                    set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    set.setLineWidth(set.getLineWidth() * 2f);
                }
                return new LineData(groupLineDataSets);
            case "Weight":
                // This local shadows the SharedPreferences field of the same name for the rest of
                // the case. The set label comes from this read, while the entries use a second
                // fresh read.
                DomainPreferences preferences = realmPreferences.getPreferences();
                lineDataSet = new LineDataSet(dataLine.getWeightEntriesLine(realmPreferences.getPreferences(), startDate, endDate), preferences.getWeight());
                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                lineDataSet.setColor(new ChartColor().MY_COLORS[9]);
                lineDataSet.setLineWidth(6f);
                return new LineData(lineDataSet);
            case "Calorie Goal": {
                // Each goal case passes its Constants goal key, so the helper can look up the
                // matching goal alongside the entries.
                List<ILineDataSet> lineDataSets = dataLine.getGoalEntriesLimited(startDate, endDate, Constants.CALORIE_GOAL, label, new ChartColor().MY_COLORS[0]);
                for (int i = 0; i < lineDataSets.size(); i++) {
                    LineDataSet set = (LineDataSet) lineDataSets.get(i);
                    set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    set.setLineWidth(set.getLineWidth() * 2f);
                }
                return new LineData(lineDataSets);
            }
            case "Step Goal": {
                List<ILineDataSet> lineDataSets = dataLine.getGoalEntriesLimited(startDate, endDate, Constants.STEP_GOAL, label, new ChartColor().MY_COLORS[5]);
                for (int i = 0; i < lineDataSets.size(); i++) {
                    LineDataSet set = (LineDataSet) lineDataSets.get(i);
                    set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    set.setLineWidth(set.getLineWidth() * 2f);
                }
                return new LineData(lineDataSets);
            }
            case "Distance Goal": {
                List<ILineDataSet> lineDataSets = dataLine.getGoalEntriesLimited(startDate, endDate, Constants.DISTANCE_GOAL, label, new ChartColor().MY_COLORS[16]);
                for (int i = 0; i < lineDataSets.size(); i++) {
                    LineDataSet set = (LineDataSet) lineDataSets.get(i);
                    set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    set.setLineWidth(set.getLineWidth() * 2f);
                }
                return new LineData(lineDataSets);
            }
        }

        // Unlisted types return null. getSingleLineChart calls setDrawValues on the data it
        // receives and createProgram calls getDataSets on it at once, so callers must pass one of
        // the types above.
        return null;
    }

    /**
     * Builds pie data for "App Usage" or "Location". Any other title leaves pieDataSet null and
     * wraps that. The set labels are fixed strings, not the title.
     */
    public PieData getPie(String title,Date startDate, Date endDate) {
        PieDataSet pieDataSet = null;

        switch (title) {
            case "App Usage":
                pieDataSet = new PieDataSet(dataPie.getUsageEntriesLimited(startDate, endDate), "Daily Usage Stats");

                // copyOfRange excludes the end index, so this takes palette entries 0 to 7, which
                // is eight colours. MPAndroidChart picks a slice colour as the index modulo the
                // list size, so a ninth app reuses the first colour.
                final int[] MATERIAL_COLORS = Arrays.copyOfRange(new ChartColor().MY_COLORS, 0, 8);
                pieDataSet.setColors(ColorTemplate.createColors(MATERIAL_COLORS));
                break;

            case "Location":
                // The same transport-mode query is run again in getPieChart's Location thread to
                // work out commute averages, so this range is read twice.
                pieDataSet = new PieDataSet(dataPie.getTransportModes(startDate, endDate).getArrayList(), "Commute Breakdown");
                // Indices 9 to 15 give seven colours, and index 8 is skipped. Slices past the
                // seventh cycle back through these seven colours.
                final int[] MATERIAL_COLORS2 = Arrays.copyOfRange(new ChartColor().MY_COLORS, 9, 16);
                pieDataSet.setColors(ColorTemplate.createColors(MATERIAL_COLORS2));
                break;
        }

        return new PieData(pieDataSet);
    }

    /**
     * Renders pie data into a vertical layout whose first child is the chart. On the dashboard it
     * shows a small chart with a shortened legend. In ExpandedViewActivity the legend is hidden,
     * and for "App Usage" or "Location" extra rows are appended later from a background thread.
     * index is the widget position sent with the long-press intent, and source picks both the
     * marker unit and the extra rows.
     */
    public LinearLayout getPieChart(Date start, Date end, PieData pieData, int index, String source) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        PieChart chart = new PieChart(context);
        mainLayout.addView(chart);
        chart.setNoDataText("No Data Found");
        chart.setCenterTextSizePixels(10f);
        chart.setEntryLabelColor(ColorTemplate.rgb("#000230"));
        chart.setUsePercentValues(false);
        chart.getDescription().setEnabled(false);
        chart.setEntryLabelTextSize(8f);
        chart.setDrawEntryLabels(false);
        chart.setHoleRadius(60f);
        chart.setTransparentCircleRadius(65f);
        chart.setHoleColor(ContextCompat.getColor(context, R.color.colorTrans));
        chart.setTransparentCircleColor(ContextCompat.getColor(context, R.color.colorTrans));
        chart.setTransparentCircleAlpha(110);

        // Marker subtitle gives both range ends as day, short month name and four-digit year,
        // joined by " - ", using the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

        // Sources other than the two below leave the marker null, so selecting a slice shows no
        // marker. App Usage values are milliseconds, hence the "ms" unit.
        CustomMarkerView customMarkerView = null;
        switch (source) {
            case "Location":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, RealmPreferences.getDistanceUnit(domainPreferences), dateFormat.format(start) + " - " + dateFormat.format(end));
                break;
            case "App Usage":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "ms", dateFormat.format(start) + " - " + dateFormat.format(end));
                break;
        }
        chart.setMarker(customMarkerView);

        // getDataSet returns the PieData's single set. Its values drive the custom legend below,
        // and its colour list is read per entry.
        PieDataSet pieDataSet = (PieDataSet) pieData.getDataSet();
        chart.setData(pieData);
        // Every set first gets 8f value text. The single set is then raised to 10f a few lines
        // down, and values are hidden anyway by setDrawValues(false).
        for (IPieDataSet set : pieData.getDataSets()) {
            ((BaseDataSet) set).setValueTextSize(8f);
        }
        pieData.setDrawValues(false);
        pieDataSet.setFormSize(5f);
        pieDataSet.setValueTextSize(10f);

        Legend legend = chart.getLegend();
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setWordWrapEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);

        // Legend labels are cut to eight characters
        List<LegendEntry> legendEntries = new ArrayList<>();
        // Builds one legend entry per slice, coloured with that slice's own colour so legend and
        // pie stay matched. A nine-character label such as "Commuting" becomes "Commutin...",
        // while "Bus" stays as it is.
        for (int i = 0; i < pieDataSet.getValues().size(); i++) {
            LegendEntry legendEntry = new LegendEntry();
            legendEntry.formColor = pieDataSet.getColor(i);
            legendEntry.label = pieDataSet.getValues().get(i).getLabel().length() > 8 ? pieDataSet.getValues().get(i).getLabel().substring(0, 8) + "..." : pieDataSet.getValues().get(i).getLabel();
            legendEntry.formSize = 5f;
            legendEntries.add(legendEntry);
        }
        // setCustom replaces the automatic legend, so the shortened labels are the only ones
        // shown.
        legend.setCustom(legendEntries.toArray(new LegendEntry[legendEntries.size()]));

        // Dashboard cards keep the legend at the bottom left and let it wrap. The expanded view
        // hides the legend. Both paths add the same 20f offsets at the bottom, left and right.
        if (!context.getClass().getName().contains("ExpandedViewActivity")) {
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
            legend.setWordWrapEnabled(true);
            chart.setExtraBottomOffset(20f);
            chart.setExtraLeftOffset(20f);
            chart.setExtraRightOffset(20f);
        } else {
            chart.getLegend().setEnabled(false);
            chart.setExtraBottomOffset(20f);
            chart.setExtraLeftOffset(20f);
            chart.setExtraRightOffset(20f);
        }

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            chart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            chart.getData().setValueTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            chart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            chart.getData().setValueTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }
        chart.getLegend().setTextSize(8f);

        chart.setNoDataText("Not enough data available to fill pie chart");
        // PAINT_INFO is the paint used for the no-data text, and 40 sets its size in pixels. In
        // this method its colour is the light-theme text colour in both themes, unlike in the line
        // and bar builders.
        Paint paint = chart.getPaint(Chart.PAINT_INFO);
        paint.setTextSize(40);
        paint.setColor(ContextCompat.getColor(context, R.color.colorTxtMain));

        // A long press on the chart view and the chart library's own long-press callback further
        // below both start ExpandedViewActivity with the same index extra.
        chart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent expandedViewActivityIntent = new Intent(context, ExpandedViewActivity.class);
                expandedViewActivityIntent.putExtra("Widget Index", index);
                context.startActivity(expandedViewActivityIntent);
                return true;
            }
        });

        // Cards are the screen width minus 50 wide and a quarter of the screen high, while
        // expanded charts are half the height. height / 4 is integer division, so Math.round has
        // nothing left to round: on a 2,342-pixel-high screen the card is 585 pixels high.
        LinearLayout.LayoutParams layoutParams;
        if (!context.getClass().getName().contains("ExpandedViewActivity")) {
            layoutParams = new LinearLayout.LayoutParams(width - 50, Math.round(height / 4));
        } else {
            layoutParams = new LinearLayout.LayoutParams(width - 50, Math.round(height / 2));
        }
        // Margins are raw pixels, not dp.
        layoutParams.setMargins(8, 8, 8, 8);
        chart.setLayoutParams(layoutParams);
        // This 12f overrides the 8f set earlier, so it is the size the legend actually uses.
        chart.getLegend().setTextSize(12f);

        // With no entries the data is removed, so the chart draws its no-data text, now in
        // colorHealth. The listeners set below still apply.
        if (chart.getData().getEntryCount() == 0) {
            chart.setData(null);
            chart.setNoDataText("Not enough data available to fill pie chart");
            chart.setNoDataTextColor(ContextCompat.getColor(context, R.color.colorHealth));
            chart.invalidate();
        }

        if (!context.getClass().getName().contains("ExpandedViewActivity")) {
            chart.setOnTouchListener(null);
            chart.setClickable(true);
        }

        // Only onChartLongPressed does anything. The other callbacks are required by the interface
        // and are left empty.
        chart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
                Intent expandedViewActivityIntent = new Intent(context, ExpandedViewActivity.class);
                expandedViewActivityIntent.putExtra("Widget Index", index);
                context.startActivity(expandedViewActivityIntent);
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });

        // The extra rows need data work, so they are built on a plain Thread and attached only on
        // the UI thread, because views may be added only there. The context must be an Activity
        // for runOnUiThread. On failure the exception is printed and the chart stays without the
        // rows.
        if (context.getClass().getName().contains("ExpandedViewActivity")) {
            switch (source) {
                case "App Usage":
                    new Thread() {
                        public void run() {
                            try {
                                // "time" makes the bar rows convert milliseconds to minutes, and
                                // "min" makes the indicator list do the same for the values it
                                // shows.
                                final LinearLayout linearLayout = createHorizontalBarChartUsingPieData(pieData, "Top Apps", "time");
                                final LinearLayout linearLayout2 = createListofIndicatorsUsingPieData(pieData, "min");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                        mainLayout.addView(linearLayout2);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "Location":
                    new Thread() {
                        public void run() {
                            try {
                                String distanceUnit = RealmPreferences.getDistanceUnit(domainPreferences);
                                // Only slots 2, 3, 8 and 9 of the returned array are read. Slots 2
                                // and 3 are the shown distance and duration, and slots 8 and 9 are
                                // the percentages passed to the two indicators.
                                double[] averageCommuteDistanceAndDuration = dataIndicator.getAverageCommuteDistanceAndDuration(dataPie.getTransportModes(start, end));

                                final LinearLayout linearLayoutHorizontal = new LinearLayout(context);
                                linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayoutHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                // The distance is converted to the user's unit before the int cast
                                // drops the fraction, so 12.9 in the preferred unit shows as 12.
                                linearLayoutHorizontal.addView(createExpandedViewIndicator("Total Distance Travelled", (int) RealmPreferences.originalDistanceToPreference(domainPreferences, averageCommuteDistanceAndDuration[2]), distanceUnit, (long) averageCommuteDistanceAndDuration[8]));
                                linearLayoutHorizontal.addView(createExpandedViewIndicator("Total Duration Travelled", (int) averageCommuteDistanceAndDuration[3], "time", (long) averageCommuteDistanceAndDuration[9]));

                                final LinearLayout linearLayout = createHorizontalBarChartUsingPieData(pieData, "Commute Breakdown", "distance");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayoutHorizontal);
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
            }
        }

        return mainLayout;
    }

    /**
     * Wraps ArcProgress with only the progress set. createPerformance sizes, colours and labels
     * the gauge afterwards.
     */
    public ArcProgress createGauge(int percent) {
        ArcProgress arcProgress = new ArcProgress(context);
        arcProgress.setProgress(percent);
        return arcProgress;

    }

    /**
     * Builds one tappable tool row for a known label, with the text on the left and a
     * theme-matched icon on the right. Only the icon column gets the click listener, so taps on
     * the text do nothing. An unknown label returns the empty horizontal row.
     */
    public LinearLayout createTool(String label) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        switch (label) {
            case "Email Breach":
                // The overload fills mainLayout and returns that same object, so the reassignment
                // leaves the reference unchanged.
                mainLayout = createTool(mainLayout, "Email Breach", preferences.getString(Constants.APP_THEME, "Light").equals("Dark")?ContextCompat.getDrawable(context, R.drawable.ic_scan_dark):ContextCompat.getDrawable(context, R.drawable.ic_scan),linearLayout);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // EmailOverlay needs an Activity. The dialog window is stretched to
                            // full width after it is shown, with its height wrapping the content.
                            // Exceptions, including a failed cast, are printed and the tap has no
                            // effect.
                            Dialog dialog = new EmailOverlay((Activity) context);
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case "App Permission Report":
                mainLayout = createTool(mainLayout, "App Permission Report",preferences.getString(Constants.APP_THEME, "Light").equals("Dark")?ContextCompat.getDrawable(context, R.drawable.ic_scan_dark):ContextCompat.getDrawable(context, R.drawable.ic_scan),linearLayout);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The permission report opens as its own activity rather than as a
                            // dialog.
                            Intent appPermissionsReportActivityIntent = new Intent(context, AppPermissionsReportActivity.class);
                            ((Activity) context).startActivity(appPermissionsReportActivityIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case "Clean Google Activity":
                // The row text differs from the case label: it reads "Clean Google Activity Data",
                // and the delete icon is used instead of the scan icon.
                mainLayout = createTool(mainLayout, "Clean Google Activity Data",preferences.getString(Constants.APP_THEME, "Light").equals("Dark")?ContextCompat.getDrawable(context, R.drawable.ic_delete_dark):ContextCompat.getDrawable(context, R.drawable.ic_delete),linearLayout);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Dialog dialog = new CleanGoogleOverlay((Activity) context);
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
        return mainLayout;
    }

    /**
     * Fills a tool row with a label column and an icon column. Each is half the screen width minus
     * 16 wide and 300 px tall, and both have weight 1 so they share any leftover space. The passed
     * linearLayout becomes the icon column and remains the caller's click target.
     */
    public LinearLayout createTool(LinearLayout mainLayout, String label, Drawable drawable, LinearLayout linearLayout) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(width / 2 - 16, 300);
        textViewParams.gravity = Gravity.START;
        textView.setTextSize(24);
        textViewParams.weight = 1;
        textView.setMaxLines(2);
        textViewParams.setMargins(64, 0, 0, 0);
        textView.setText(label);
        textView.setLayoutParams(textViewParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width / 2 - 16, 300);
        buttonParams.weight = 1;
        buttonParams.setMargins(0, 0, 0, 0);
        linearLayout.setLayoutParams(buttonParams);
        // gravity is set on buttonParams after setLayoutParams. This still takes effect because
        // the view keeps the same LayoutParams object and reads it at layout time. The same holds
        // for imageViewParams below.
        buttonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        linearLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        ImageView imageView = new ImageView(context);
        int dp = 46;
        // applyDimension turns 46 dp into pixels using the context's density, for example 138 px
        // at density 3.0. The right margin of 175 stays in raw pixels.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(px, px);
        imageViewParams.setMargins(0, 0, 175, 0);
        imageView.setLayoutParams(imageViewParams);
        imageView.setImageDrawable(drawable);
        imageViewParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        imageView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

        mainLayout.addView(textView);
        linearLayout.addView(imageView);

        mainLayout.addView(linearLayout);

        return mainLayout;
    }

    /**
     * Variant with a value column instead of an icon: a single-line label on the left and a
     * right-aligned number in the button colour.
     */
    public LinearLayout createTool(LinearLayout mainLayout, String label, String number) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(width / 2 - 16, 300);
        textViewParams.gravity = Gravity.START;
        textView.setTextSize(24);
        // Uniform auto-size shrinks the text between 1 and 24 sp in 1 sp steps so it fits on one
        // line. This TextView method exists from API 26.
        textView.setAutoSizeTextTypeUniformWithConfiguration(1, 24, 1, 1);
        // Weight 0 keeps the label at its fixed width, while the number column takes any leftover
        // space.
        textViewParams.weight = 0;
        textView.setMaxLines(1);
        textViewParams.setMargins(64, 0, 0, 0);
        textView.setText(label);
        textView.setLayoutParams(textViewParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        TextView textViewNum = new TextView(context);
        LinearLayout.LayoutParams textViewNumParams = new LinearLayout.LayoutParams(width / 2 - 16, 300);
        textViewNumParams.setMargins(0, 0, 64, 0);
        textViewNum.setTextSize(24);
        textViewNum.setAutoSizeTextTypeUniformWithConfiguration(1, 24, 1, 1);
        textViewNumParams.weight = 1;
        textViewNum.setMaxLines(1);
        textViewNum.setLayoutParams(textViewNumParams);
        textViewNum.setText(number);
        textViewNum.setTextColor(ContextCompat.getColor(context, R.color.colorBtn));
        textViewNum.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        textViewNum.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

        mainLayout.addView(textView);
        mainLayout.addView(textViewNum);

        return mainLayout;
    }

    /**
     * Builds the group-fitness widget. On the dashboard it shows one line chart for each of the
     * user's programs that has matching series, or a single empty chart. In ExpandedViewActivity
     * it shows metric buttons, a bar chart of per-member values and the line chart for the program
     * passed in. An empty label falls back to "Calories", which also picks the markers through
     * label + " Fitness".
     */
    public LinearLayout createProgram(Date startDate, Date endDate, int index, String source, boolean limit, String label, String user, DomainProgramMetaData domainProgramMetaData) {
        if (label.equals("")) {
            label = "Calories";
        }

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayoutParams.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(mainLayoutParams);

        // All series for the metric are loaded once and then filtered per program below. source
        // must be a type that getLineData handles, because getDataSets is called on the result at
        // once.
        LineData lineData = getLineData(source, startDate, endDate, label);
        List<ILineDataSet> dataSets = lineData.getDataSets();

        RealmProgramMetaData realmProgramMetaData = new RealmProgramMetaData(context);
        ArrayList<DomainProgramMetaData> arrayListDomainProgramMetaData = realmProgramMetaData.getProgramAll(user);

        List<LineChart> charts = new ArrayList<>();

        Log.e("Create Program", "arrayListDomainProgramMetaData size " + arrayListDomainProgramMetaData.size());

        if (!context.getClass().getName().contains("ExpandedViewActivity")) {
            // With no programs or no entries at all, one empty chart stands in. If programs exist
            // but none of them match a series, no chart is added.
            if (arrayListDomainProgramMetaData.size() != 0 && lineData.getEntryCount() != 0) {
                for (int i = 0; i < arrayListDomainProgramMetaData.size(); i++) {
                    final int index2 = i;

                    List<ILineDataSet> lineDataSets = new ArrayList<>();

                    /*If the user isn't calculated in the lineDataSet don't add it*/
                    for (int j = 0; j < dataSets.size(); j++) {
                        // A series belongs to the program when its label is "you", equals the
                        // program's user, or is one of its nicknames. Renaming "you" changes the
                        // shared set, so from the second program on, that series carries the first
                        // program's user name and matches only programs with that user or
                        // nickname.
                        if (((BaseDataSet) dataSets.get(j)).getLabel().equals("you") || ((BaseDataSet) dataSets.get(j)).getLabel().equals(arrayListDomainProgramMetaData.get(i).getUser()) || arrayListDomainProgramMetaData.get(i).getNicknames().contains(((BaseDataSet) dataSets.get(j)).getLabel())) {
                            if (((BaseDataSet) dataSets.get(j)).getLabel().equals("you") && arrayListDomainProgramMetaData.get(index2).getUser() != null) {
                                ((BaseDataSet) dataSets.get(j)).setLabel(arrayListDomainProgramMetaData.get(index2).getUser());
                            }
                            lineDataSets.add(dataSets.get(j));
                        }
                    }

                    // Programs with no matching series get no chart.
                    if (lineDataSets.size() == 0) {
                        Log.e("Create Program", "lineDataSets is empty");
                        continue;
                    }

                    Log.e("Create Program", "lineDataSets size: " + lineDataSets.size());

                    LinearLayout linearLayout;

                    // getSingleLineChart returns a wrapper whose child 0 is the chart. The chart
                    // is removed from the wrapper because a view can have only one parent, and it
                    // is added to mainLayout after the loop.
                    linearLayout = getSingleLineChart(startDate, endDate, new LineData(lineDataSets), index, label + " Fitness", limit);
                    LineChart chart = (LineChart) linearLayout.getChildAt(0);

                    // finalI captures this iteration's program for the listener. That listener
                    // replaces the one getSingleLineChart set, so the program's data travels with
                    // the intent.
                    final int finalI = i;
                    linearLayout.removeViewAt(0);
                    chart.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return goToExpandedView(index, arrayListDomainProgramMetaData.get(finalI));
                        }
                    });
                    charts.add(chart);

                }
                for (int i = 0; i < charts.size(); i++) {
                    mainLayout.addView(charts.get(i));
                }
            } else {
                //Make dummy list
                LinearLayout linearLayout;
                linearLayout = getSingleLineChart(startDate, endDate, new LineData(), index, label + " Fitness", limit);
                LineChart chart = (LineChart) linearLayout.getChildAt(0);
                linearLayout.removeViewAt(0);
                chart.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A blank DomainProgramMetaData is serialized, so the expanded view still
                        // receives the extra.
                        return goToExpandedView(index, new DomainProgramMetaData());
                    }
                });
                charts.add(chart);
                mainLayout.addView(charts.get(0));
            }
        }

        // In the expanded view nothing from the dashboard branch is built. Only "Group Fitness"
        // has content here, and other sources return the empty layout.
        if (context.getClass().getName().contains("ExpandedViewActivity")) {
            switch (source) {
                case "Group Fitness":
                    // Maps the label to the button drawn as selected. The value 1 is never
                    // assigned, and an unmatched label falls to default, which selects calories
                    // just as "Calories" does.
                    int index4 = -1;
                    switch (label) {
                        case "Calories":
                            index4 = 0;
                            break;
                        case "Steps":
                            index4 = 2;
                            break;
                        case "Step Distance":
                            index4 = 3;
                            break;
                        case "Heart Rate":
                            index4 = 4;
                            break;
                    }

                    Button buttonCalories = null;
                    Button buttonSteps = null;
                    Button buttonDistance = null;
                    Button buttonHeartRate = null;
                    switch (index4) {
                        default:
                            buttonCalories = createButton("Total Calories", true);
                            buttonSteps = createButton("Total Steps", false);
                            buttonDistance = createButton("Total Step Distance", false);
                            buttonHeartRate = createButton("Max Heart Rate", false);
                            break;
                        case 2:
                            buttonCalories = createButton("Total Calories", false);
                            buttonSteps = createButton("Total Steps", true);
                            buttonDistance = createButton("Total Step Distance", false);
                            buttonHeartRate = createButton("Max Heart Rate", false);
                            break;
                        case 3:
                            buttonCalories = createButton("Total Calories", false);
                            buttonSteps = createButton("Total Steps", false);
                            buttonDistance = createButton("Total Step Distance", true);
                            buttonHeartRate = createButton("Max Heart Rate", false);
                            break;
                        case 4:
                            buttonCalories = createButton("Total Calories", false);
                            buttonSteps = createButton("Total Steps", false);
                            buttonDistance = createButton("Total Step Distance", false);
                            buttonHeartRate = createButton("Max Heart Rate", true);
                            break;
                    }

                    // Each button rewrites the legend of widget index5 on the first dashboard,
                    // saves it, and then reopens the expanded view so it is rebuilt with the new
                    // metric. This relies on the widget being on dashboard 0.
                    final int index5 = index;
                    final DomainProgramMetaData finalDomainProgramMetaData1 = domainProgramMetaData;
                    buttonCalories.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DashboardPages dashboardPages = new DashboardPages(context);
                            Widget widget = dashboardPages.getDashboards().get(0).get(index5);
                            widget.setLegend("Calories");
                            dashboardPages.updateWidgetFromDashboard(0, index5, widget);
                            goToExpandedView(index5, finalDomainProgramMetaData1);
                        }
                    });

                    buttonSteps.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DashboardPages dashboardPages = new DashboardPages(context);
                            Widget widget = dashboardPages.getDashboards().get(0).get(index5);
                            widget.setLegend("Steps");
                            dashboardPages.updateWidgetFromDashboard(0, index5, widget);
                            goToExpandedView(index5, finalDomainProgramMetaData1);
                        }
                    });

                    buttonHeartRate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DashboardPages dashboardPages = new DashboardPages(context);
                            Widget widget = dashboardPages.getDashboards().get(0).get(index5);
                            widget.setLegend("Heart Rate");
                            dashboardPages.updateWidgetFromDashboard(0, index5, widget);
                            goToExpandedView(index5, finalDomainProgramMetaData1);
                        }
                    });

                    buttonDistance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DashboardPages dashboardPages = new DashboardPages(context);
                            Widget widget = dashboardPages.getDashboards().get(0).get(index5);
                            widget.setLegend("Step Distance");
                            dashboardPages.updateWidgetFromDashboard(0, index5, widget);
                            goToExpandedView(index5, finalDomainProgramMetaData1);
                        }
                    });

                    LinearLayout linearLayoutButton = new LinearLayout(context);
                    linearLayoutButton.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;

                    linearLayoutButton.setLayoutParams(layoutParams);
                    linearLayoutButton.setGravity(4);

                    LinearLayout nested1 = new LinearLayout(context);
                    nested1.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams nested1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    nested1Params.gravity = Gravity.CENTER;
                    nested1.setLayoutParams(nested1Params);

                    LinearLayout nested2 = new LinearLayout(context);
                    nested2.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams nested2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    nested2Params.gravity = Gravity.CENTER;
                    nested2.setLayoutParams(nested2Params);

                    // Steps and calories share the first row, and step distance and heart rate
                    // share the second, giving a two-by-two grid.
                    nested1.addView(buttonSteps);
                    nested1.addView(buttonCalories);
                    nested2.addView(buttonDistance);
                    nested2.addView(buttonHeartRate);
                    linearLayoutButton.addView(nested1);
                    linearLayoutButton.addView(nested2);

                    mainLayout.addView(linearLayoutButton);

                // This block still runs under the "Group Fitness" case, which is the only case in
                // the switch. The pair carries the bar sets as first and, as second, the x-axis
                // names indexed by bar position.
                Pair pairs = dataBar.getGroupFitnessEntriesMaxBar(startDate, endDate, label);
                BarData barData = new BarData((List<IBarDataSet>) pairs.first);

                // Passing true builds a HorizontalBarChart, so the member names on the x-axis run
                // down the side.
                LinearLayout linearLayout = getSingleBarChart(startDate, endDate, barData, index, label + " Fitness", limit, true);
                Chart chart = (BarChart) linearLayout.getChildAt(0);

                // Formats each x position as the name at that index, so value 2.0 shows the third
                // name. A null name prints "null". An index past the end of the list throws, the
                // exception is printed, and the default number formatting is used.
                chart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        try {
                            if (((ArrayList) pairs.second).get((int) value) == null) {
                                return "null";
                            } else {
                                return (String) ((ArrayList) pairs.second).get((int) value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return super.getFormattedValue(value);
                    }
                });

                linearLayout.removeViewAt(0);
                mainLayout.addView(chart);

                // The program comes from the argument here, not from the Realm list, so the
                // dashboard filter is applied to this one program only.
                if (domainProgramMetaData != null) {
                    final int index2 = index;
                    final DomainProgramMetaData finalDomainProgramMetaData = domainProgramMetaData;

                    List<ILineDataSet> lineDataSets = new ArrayList<>();

                    /*If the user isn't calculated in the lineDataSet don't add it*/
                    for (int i = 0; i < dataSets.size(); i++) {
                        if (((BaseDataSet) dataSets.get(i)).getLabel().equals("you") || ((BaseDataSet) dataSets.get(i)).getLabel().equals(domainProgramMetaData.getUser()) || domainProgramMetaData.getNicknames().contains(((BaseDataSet) dataSets.get(i)).getLabel())) {
                            if (((BaseDataSet) dataSets.get(i)).getLabel().equals("you") && domainProgramMetaData.getUser() != null) {
                                ((BaseDataSet) dataSets.get(i)).setLabel(domainProgramMetaData.getUser());
                            }
                            lineDataSets.add(dataSets.get(i));
                        }
                    }

                    // Unlike the dashboard path, an empty match still builds the chart, which then
                    // shows its no-data text.
                    if (lineDataSets.size() == 0) {
                        Log.e("Create Program", "lineDataSets is empty");
                    }

                    linearLayout = getSingleLineChart(startDate, endDate, new LineData(lineDataSets), index, label + " Fitness", limit);
                    LineChart chart2 = (LineChart) linearLayout.getChildAt(0);
                    linearLayout.removeViewAt(0);

                    chart2.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return goToExpandedView(index2, finalDomainProgramMetaData);
                        }
                    });

                    mainLayout.addView(chart2);
                } else {
                    Log.e("Create Program", "domainProgramMetaData is null");
                }
            }
        }
        return mainLayout;
    }

    /**
     * Starts ExpandedViewActivity with the widget index and the program serialized to JSON through
     * Gson, so the receiver can rebuild it. Returns true when startActivity returns normally and
     * false when it throws, and that value doubles as the long-click result.
     */
    public boolean goToExpandedView(int index, DomainProgramMetaData domainProgramMetaData) {
        try {
            Intent expandedViewActivityIntent = new Intent(context, ExpandedViewActivity.class);
            expandedViewActivityIntent.putExtra("Widget Index", index);
            expandedViewActivityIntent.putExtra("DomainProgramMetaData", new Gson().toJson(domainProgramMetaData));
            context.startActivity(expandedViewActivityIntent);
            expandedViewActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds counter widgets from DomainCounter rows in the default Realm. With a null label it
     * lists one counter per distinct label. With a label it returns the counter for that label,
     * built on the first usable row. In ExpandedViewActivity it returns a bar chart for the first
     * usable counter. The finally block closes the Realm instance on every path.
     */
    public LinearLayout createCounter(int index, Date startDate, Date endDate, String source, String units, String label, boolean limit) {
        Realm realm = Realm.getDefaultInstance();

        RealmCounter realmCounter = new RealmCounter(context);
        try {
            // Queries run inside a write transaction, and the commit happens only on the paths
            // that return a single counter or chart.
            realm.beginTransaction();
            RealmQuery<DomainCounter> realmQuery = realm.where(DomainCounter.class);
            // distinct("label") yields one row per label, so the loop visits each counter name
            // once. If the table is empty, an empty layout comes back even when a label was given.
            realmQuery.distinct("label");
            RealmResults<DomainCounter> realmCounters = realmQuery.findAll();

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainLayoutParams.gravity = Gravity.CENTER;
            linearLayout.setLayoutParams(mainLayoutParams);
            linearLayout.setGravity(Gravity.CENTER);

            for (int i = 0; i < realmCounters.size(); i++) {
                try {
                    // Rows with no label, or with only whitespace, are skipped: "  " reduces to ""
                    // after removing whitespace.
                    if (realmCounters.get(i).getLabel() == null) {
                        continue;
                    }

                    if (realmCounters.get(i).getLabel().replaceAll("\\s+", "").equals("")) {
                        continue;
                    }

                    LinearLayout linearLayoutNested = new LinearLayout(context);
                    linearLayoutNested.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams linearLayoutNestedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutNestedParams.gravity = Gravity.CENTER;
                    linearLayoutNested.setLayoutParams(linearLayoutNestedParams);

                    LinearLayout linearLayoutCounter = new LinearLayout(context);
                    linearLayoutCounter.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams linearLayoutCounterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutCounterParams.gravity = Gravity.CENTER;
                    linearLayoutCounter.setLayoutParams(linearLayoutCounterParams);
                    linearLayoutCounter.setGravity(Gravity.CENTER);

                    final String finalName = realmCounters.get(i).getLabel();

                    // onDown returns true so the detector keeps receiving the rest of the gesture;
                    // otherwise taps and long presses would not be recognised. A double tap opens
                    // the expanded view with only the label. A single tap or long press also sends
                    // the index, and does nothing while already inside the expanded view.
                    final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                        public boolean onDown(MotionEvent e) {
                            Log.d("SimpleOnGestureListener", "onDown: " + e.toString());
                            return true;
                        }

                        public boolean onDoubleTap(MotionEvent e) {
                            Intent intent = new Intent(context, ExpandedViewActivity.class);
                            intent.putExtra("Label", label == null ? finalName : label);
                            ((Activity) context).startActivity(intent);
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            if (!context.getClass().getName().contains("ExpandedViewActivity")) {
                                Intent expandedViewActivityIntent = new Intent(context, ExpandedViewActivity.class);
                                expandedViewActivityIntent.putExtra("Widget Index", index);
                                expandedViewActivityIntent.putExtra("Label", label == null ? finalName : label);
                                expandedViewActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(expandedViewActivityIntent);
                            }
                            return super.onSingleTapUp(e);
                        }

                        public void onLongPress(MotionEvent e) {
                            Log.d("OnLongPress", "detected");
                            if (!context.getClass().getName().contains("ExpandedViewActivity")) {
                                Intent expandedViewActivityIntent = new Intent(context, ExpandedViewActivity.class);
                                expandedViewActivityIntent.putExtra("Widget Index", index);
                                expandedViewActivityIntent.putExtra("Label", label == null ? finalName : label);
                                expandedViewActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(expandedViewActivityIntent);
                            }
                        }
                    });

                    // Returning true consumes every event on the counter panel, so the detector
                    // sees the whole touch sequence.
                    linearLayoutCounter.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            detector.onTouchEvent(event);
                            return true;
                        }
                    });

                    // Sums the count field of the label's rows from the start to the end of the
                    // current day, so rows of +1, +1 and -1 give 1. A failing query shows "0".
                    long count = 0;
                    String countString;
                    try {
                        if (label == null) {
                            RealmQuery<DomainCounter> countQuery = realm.where(DomainCounter.class);
                            countQuery.equalTo("label", finalName);
                            countQuery.greaterThanOrEqualTo("timestamp", DateConversion.atStartOfDay(new java.util.Date()));
                            countQuery.lessThanOrEqualTo("timestamp", DateConversion.atEndOfDay(new java.util.Date()));

                            RealmResults<DomainCounter> counters = countQuery.findAll();

                            for (int j = 0; j < counters.size(); j++) {
                                count += counters.get(j).getCount();
                            }
                        } else {
                            RealmQuery<DomainCounter> countQuery = realm.where(DomainCounter.class);
                            countQuery.equalTo("label", label);
                            countQuery.greaterThanOrEqualTo("timestamp", DateConversion.atStartOfDay(new java.util.Date()));
                            countQuery.lessThanOrEqualTo("timestamp", DateConversion.atEndOfDay(new java.util.Date()));

                            RealmResults<DomainCounter> counters = countQuery.findAll();

                            for (int j = 0; j < counters.size(); j++) {
                                count += counters.get(j).getCount();
                            }
                        }
                        countString = String.valueOf(count);
                    } catch (Exception e) {
                        e.printStackTrace();
                        countString = "0";
                    }

                    // The colour comes from the newest row for the label. With no row, findFirst
                    // returns null and getColor throws, so the fallback colour string is used.
                    String hexColor;
                    try {
                        DomainCounter counter;
                        if (label != null) {
                            RealmQuery<DomainCounter> realmQuery2 = realm.where(DomainCounter.class);
                            realmQuery2.equalTo("label", label);
                            realmQuery2.sort("timestamp", Sort.DESCENDING);
                            counter = realmQuery2.findFirst();
                        } else {
                            RealmQuery<DomainCounter> realmQuery2 = realm.where(DomainCounter.class);
                            realmQuery2.equalTo("label", finalName);
                            realmQuery2.sort("timestamp", Sort.DESCENDING);
                            counter = realmQuery2.findFirst();
                        }
                        hexColor = counter.getColor();
                    } catch (Exception e) {
                        e.printStackTrace();
                        hexColor = "#e81a50";
                    }

                    int color;
                    // parseColor throws IllegalArgumentException on text it cannot read, so a
                    // stored value such as "blue2" falls back to the same default.
                    try {
                        color = Color.parseColor(hexColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                        color = Color.parseColor("#e81a50");
                    }

                    linearLayoutCounter.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTrans));

                    TextView textViewCount = new TextView(context);
                    textViewCount.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // An explicit label overrides the row's own label in the title.
                    if (label != null) {
                        textViewCount.setText(label);
                    } else {
                        textViewCount.setText(realmCounters.get(i).getLabel());
                    }
                    textViewCount.setTextColor(color);
                    textViewCount.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    textViewCount.setMaxLines(2);
                    textViewCount.setEllipsize(TextUtils.TruncateAt.END);
                    textViewCount.setGravity(Gravity.CENTER);

                    TextView textViewValue = new TextView(context);
                    LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(150, 150);
                    valueParams.gravity = Gravity.CENTER;
                    textViewValue.setLayoutParams(valueParams);
                    textViewValue.setText(countString);
                    textViewValue.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
                    Drawable circle = ContextCompat.getDrawable(context, R.drawable.light_circle);

                    circle.setTint(color);

                    textViewValue.setBackground(circle);
                    textViewValue.setGravity(Gravity.CENTER);
                    textViewValue.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    Button buttonAdd = new Button(context);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(250, 250);
                    buttonAdd.setLayoutParams(buttonParams);

                    // Writes +1 through RealmCounter, then raises the shown number from its own
                    // text instead of querying again, so "4" becomes "5".
                    buttonAdd.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (label != null) {
                                realmCounter.update(1, label);
                            } else {
                                realmCounter.update(1, finalName);
                            }

                            int counterInt = Integer.parseInt(textViewValue.getText().toString());
                            counterInt++;
                            String countUpdate = String.valueOf(counterInt);
                            textViewValue.setText(countUpdate);
                        }
                    });

                    // mutate() gives this icon its own drawable state, so the colour filter does
                    // not spread to other users of the same resource. The subtract icon below does
                    // the same.
                    Drawable addDrawable = ContextCompat.getDrawable(context, R.drawable.ic_add_box_24px).mutate();
                    addDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                    buttonAdd.setBackground(addDrawable);

                    Button buttonSub = new Button(context);
                    LinearLayout.LayoutParams buttonSubParams = new LinearLayout.LayoutParams(250, 250);
                    buttonSub.setLayoutParams(buttonSubParams);
                    // Same as add, but with -1. Nothing stops the count going below zero, so from
                    // "0" the display shows "-1".
                    buttonSub.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (label != null) {
                                realmCounter.update(-1, label);
                            } else {
                                realmCounter.update(-1, finalName);
                            }

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int counterInt = Integer.parseInt(textViewValue.getText().toString());
                                    counterInt--;
                                    String countUpdate = String.valueOf(counterInt);
                                    textViewValue.setText(countUpdate);
                                }
                            });
                        }
                    });
                    Drawable subDrawable = ContextCompat.getDrawable(context, R.drawable.ic_indeterminate_check_box_24px).mutate();
                    subDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    buttonSub.setBackground(subDrawable);

                    linearLayoutNested.addView(buttonSub);
                    linearLayoutNested.addView(textViewValue);
                    linearLayoutNested.addView(buttonAdd);

                    linearLayoutCounter.addView(textViewCount);
                    linearLayoutCounter.addView(linearLayoutNested);

                    // In the expanded view the first usable counter returns at once as a bar chart
                    // of its history from DataBar.createBarData, marked "Custom Counter" so the
                    // y-axis starts at zero.
                    if (context.getClass().getName().contains("ExpandedViewActivity")) {
                        LinearLayout mainLayout = new LinearLayout(context);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams mainLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mainLayoutParams2.gravity = Gravity.CENTER;
                        mainLayout.setLayoutParams(mainLayoutParams2);

                        LinearLayout linearLayoutCharts;
                        if (label != null) {
                            linearLayoutCharts = getSingleBarChart(startDate, endDate, dataBar.createBarData(startDate, endDate, source, units, label), index, "Custom Counter", limit, false);
                        } else {
                            linearLayoutCharts = getSingleBarChart(startDate, endDate, dataBar.createBarData(startDate, endDate, source, units, realmCounters.get(i).getLabel()), index, "Custom Counter", limit, false);
                        }

                        mainLayout.addView(linearLayoutCharts);
                        // Every return inside the try still passes through the finally block, so
                        // close() runs after commitTransaction() on these paths as well.
                        realm.commitTransaction();
                        return mainLayout;
                    } else {
                        // With a label, the single panel is returned at once. Without one, each
                        // panel is appended and the loop continues.
                        if (label != null) {
                            realm.commitTransaction();
                            return linearLayoutCounter;
                        } else {
                            linearLayout.addView(linearLayoutCounter);
                        }
                    }
                } catch (Exception e) {
                    LinearLayout errorLayout = new LinearLayout(context);
                    TextView errorTextView = new TextView(context);
                    errorTextView.setText("Unable to create counter");
                    errorLayout.addView(errorTextView);
                    e.printStackTrace();
                    return errorLayout;
                }
            }
            return linearLayout;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * Renders line data as a chart inside a vertical wrapper whose first child is the chart;
     * callers such as createProgram take child 0 and detach it. source picks the marker unit, the
     * y formatter and, in ExpandedViewActivity, the indicator list added below the chart. limit
     * pins the y-axis at zero. data must be non-null, as setDrawValues is called on it directly.
     */
    public LinearLayout getSingleLineChart(Date startDate, Date endDate, LineData data, int index, String source, boolean limit) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(4);

        LineChart chart = new LineChart(context);
        chart.setScaleEnabled(true);
        chart.setDragEnabled(true);

        chart.setNoDataText("No Data Found");
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setVerticalScrollBarEnabled(true);
        chart.setHorizontalScrollBarEnabled(true);
        chart.setData(data);
        chart.getDescription().setEnabled(false);

        data.setDrawValues(false);

        //X-Axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(false);
        // Granularity 1 keeps x labels at whole steps, so zooming in never shows fractional
        // positions.
        xAxis.setGranularity(1f);
        xAxis.setTextSize(8f);

        //Y-Axis
        AxisBase axisLeft = chart.getAxisLeft();
        // Three labels, forced to be evenly spaced between the axis minimum and maximum.
        axisLeft.setLabelCount(3, true);

        if (limit) {
            axisLeft.setAxisMinimum(0f);
        }

        // Markers show the unit for the source. The " Fitness" variants are the names
        // createProgram builds from its label, and unlisted sources get a null marker.
        CustomMarkerView customMarkerView = null;
        switch (source) {
            case "Calories Fitness":
            case "Calories":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "kcal", null);
                break;
            case "Speed":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, RealmPreferences.getSpeedUnit(domainPreferences), null);
                break;
            case "Step Distance Fitness":
            case "Walk Distance":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, RealmPreferences.getDistanceUnit(domainPreferences), null);
                break;
            case "Steps Fitness":
            case "Steps":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "steps", null);
                break;
            case "Screen Time":
            case "Sleep":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "sec", null);
                break;
            case "Heart Rate Fitness":
            case "Heart Rate":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "bpm", null);
                break;
            case "Weight":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, RealmPreferences.getWeightUnit(domainPreferences), null);
                break;
            case "Custom Counter":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "", null);
                break;
        }
        chart.setMarker(customMarkerView);
        chart.getXAxis().setGranularity(1f);

        // Ranges of more than seven days use a short month-day pattern, while shorter ones use the
        // date pattern from preferences. A 14-day range gets "MM-dd"; a 7-day range gets the
        // preferred format.
        if(DateConversion.daysBetween(startDate, endDate)>7){
            chart.getXAxis().setValueFormatter(new DateValueFormatter("MM-dd"));
        } else {
            chart.getXAxis().setValueFormatter(new DateValueFormatter(domainPreferences.getDate()));
        }

        // Screen Time and Sleep values are durations, so the y-axis prints them in the time format
        // from preferences.
        if (source.equals("Screen Time") || source.equals("Sleep")) {
            Log.e("YValueFormatter", "source: " + source + " type:" + domainPreferences.getTime());
            chart.getAxisLeft().setValueFormatter(new YValueFormatter(domainPreferences.getTime(), source));
        }

        mainLayout.addView(chart);

        chart.invalidate();

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            chart.getAxisLeft().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            chart.getXAxis().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            chart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            chart.getLineData().setValueTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            chart.getAxisRight().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            chart.getAxisLeft().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            chart.getXAxis().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            chart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            chart.getLineData().setValueTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            chart.getAxisRight().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        chart.setNoDataText("Not enough data available to fill line chart");
        Paint paint = chart.getPaint(Chart.PAINT_INFO);
        paint.setTextSize(40);
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            paint.setColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            paint.setColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        chart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent expandedViewActivityIntent = new Intent(context, ExpandedViewActivity.class);
                expandedViewActivityIntent.putExtra("Widget Index", index);
                expandedViewActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(expandedViewActivityIntent);
                return true;
            }
        });

        LinearLayout.LayoutParams layoutParams2;
        // Dashboard cards drop value labels, axis labels, grid lines and the legend, leaving a
        // bare trend line of width minus 46 by a quarter of the screen height.
        if (!context.getClass().getName().contains("ExpandedViewActivity")) {
            chart.getData().setDrawValues(false);
            chart.getAxisLeft().setDrawLabels(false);
            chart.getAxisRight().setDrawLabels(false);
            chart.getAxisLeft().setDrawGridLines(false);
            chart.getXAxis().setDrawGridLines(false);
            chart.getLegend().setEnabled(false);
            layoutParams2 = new LinearLayout.LayoutParams(width - 46, Math.round(height / 4));
            layoutParams2.setMargins(8, 8, 8, 8);
            chart.setLayoutParams(layoutParams2);
        } else {
            layoutParams2 = new LinearLayout.LayoutParams(width - 100, height / 2);
            layoutParams2.gravity = Gravity.CENTER;
            layoutParams2.setMargins(8, 8, 8, 8);
            chart.setLayoutParams(layoutParams2);
            // In the expanded view this replaces the earlier listener with one that only consumes
            // the long press, so the chart does not relaunch the activity it is already in.
            chart.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Each listed source starts a thread that builds the per-entry list and posts it back
            // as the wrapper's second child. The unit string decides how values print, with "time"
            // going through the time preference. Unlisted sources get no list.
            switch (source) {
                case "Calories":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingLineData(data, "kcal");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "Heart Rate":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingLineData(data, "BPM");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "Custom Counter":
                case "Steps":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingLineData(data, "");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "Screen Time":
                case "Sleep":
                case "Screen Time Summary":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingLineData(data, "time");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "Weight":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingLineData(data, RealmPreferences.getWeightUnit(domainPreferences));
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
            }
        }

        chart.getLegend().setTextSize(14f);
        chart.getLegend().setFormSize(20f);

        chart.setExtraOffsets(10, 10, 10, 10);

        // Only the left axis is shown, so the right-axis colours set above have no visible effect.
        chart.getAxisRight().setEnabled(false);

        // With no entries the chart is cleared so its no-data text shows. Threads started above
        // still hold their own reference to data.
        if (chart.getLineData().getEntryCount() == 0) {
            chart.clear();
        }

        return mainLayout;
    }

    /**
     * Bar counterpart of getSingleLineChart, with the same wrapper, markers, formatters and
     * expanded-view lists. isHorizontal switches to a HorizontalBarChart. "Custom Counter" starts
     * the y-axis at zero even when limit is false.
     */
    public LinearLayout getSingleBarChart(Date startDate, Date endDate, BarData data, int index, String source, boolean limit, boolean isHorizontal) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        BarChart chart;
        if (isHorizontal) {
            chart = new HorizontalBarChart(context);
        } else {
            chart = new BarChart(context);
        }
        chart.setDrawBarShadow(false);
        chart.setNoDataText("No Data Found");

        chart.setPinchZoom(true);
        chart.setDragEnabled(true);

        // The chart draws its bars through this renderer, with a corner radius of 20 px.
        CustomBarChartRender barChartRender = new CustomBarChartRender(chart, chart.getAnimator(), chart.getViewPortHandler());
        barChartRender.setRadius(20);
        chart.setRenderer(barChartRender);

        chart.setAutoScaleMinMaxEnabled(true);
        chart.getDescription().setEnabled(false);

        chart.setVerticalScrollBarEnabled(true);
        chart.setHorizontalScrollBarEnabled(true);

        chart.setData(data);
        // setFitBars widens the x range by half a bar at each end, so the outer bars are not cut
        // off.
        chart.setFitBars(true);
        chart.getBarData().setDrawValues(false);

        //X-Axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(8f);

        //Y-Axis
        AxisBase axisLeft = chart.getAxisLeft();
        axisLeft.setLabelCount(3, true);

        if (limit || source.equals("Custom Counter")) {
            axisLeft.setAxisMinimum(0f);
        }

        CustomMarkerView customMarkerView = null;
        switch (source) {
            case "Calories Fitness":
            case "Calories":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "kcal", null);
                break;
            case "Speed":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, RealmPreferences.getSpeedUnit(domainPreferences), null);
                break;
            case "Step Distance Fitness":
            case "Walk Distance":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, RealmPreferences.getDistanceUnit(domainPreferences), null);
                break;
            case "Steps Fitness":
            case "Steps":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "steps", null);
                break;
            case "Sleep":
            case "Screen Time":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "sec", null);
                break;
            case "Heart Rate Fitness":
            case "Heart Rate":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "bpm", null);
                break;
            case "Weight":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, RealmPreferences.getWeightUnit(domainPreferences), null);
                break;
            case "Custom Counter":
                customMarkerView = new CustomMarkerView(context, realmPreferences, domainPreferences, R.layout.chart_marker, "", null);
                break;
        }
        chart.setMarker(customMarkerView);

        if(DateConversion.daysBetween(startDate, endDate)>7){
            chart.getXAxis().setValueFormatter(new DateValueFormatter("MM-dd"));
        } else {
            chart.getXAxis().setValueFormatter(new DateValueFormatter(domainPreferences.getDate()));
        }

        if (source.equals("Screen Time") || source.equals("Sleep")) {
            chart.getAxisLeft().setValueFormatter(new YValueFormatter(domainPreferences.getTime(), source));
        }

        mainLayout.addView(chart);
        chart.invalidate();

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            chart.getAxisLeft().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            chart.getXAxis().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            chart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            chart.getBarData().setValueTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            chart.getAxisRight().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            chart.getAxisLeft().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            chart.getXAxis().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            chart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            chart.getBarData().setValueTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            chart.getAxisRight().setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }
        chart.setNoDataText("Not enough data available to fill bar chart");
        Paint paint = chart.getPaint(Chart.PAINT_INFO);
        paint.setTextSize(40);
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            paint.setColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            paint.setColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        chart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent expandedViewActivityIntent = new Intent(context, ExpandedViewActivity.class);
                expandedViewActivityIntent.putExtra("Widget Index", index);
                context.startActivity(expandedViewActivityIntent);
                return true;
            }
        });

        LinearLayout.LayoutParams layoutParams2;
        if (!context.getClass().getName().contains("ExpandedViewActivity")) {
            data.setDrawValues(false);
            chart.getAxisLeft().setDrawLabels(false);
            chart.getAxisRight().setDrawLabels(false);
            chart.getAxisLeft().setDrawGridLines(false);
            chart.getXAxis().setDrawGridLines(false);
            chart.getLegend().setEnabled(false);
            // Bar cards are slightly wider than line cards: the screen width minus 32 instead of
            // minus 46.
            layoutParams2 = new LinearLayout.LayoutParams(width - 32, Math.round(height / 4));
            layoutParams2.setMargins(8, 8, 8, 8);
            chart.setLayoutParams(layoutParams2);
        } else {
            // Expanded bar charts are the screen width minus 100 by half the screen height. Unlike
            // the line chart, no gravity is set here.
            layoutParams2 = new LinearLayout.LayoutParams(width - 100, height / 2);
            layoutParams2.setMargins(8, 8, 8, 8);
            chart.setLayoutParams(layoutParams2);
            chart.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            switch (source) {
                case "Calories":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingBarData(data, "kcal");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "Heart Rate":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingBarData(data, "BPM");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "Custom Counter":
                case "Steps":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingBarData(data, "");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "Screen Time":
                case "Sleep":
                case "Screen Time Summary":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingBarData(data, "time");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "Weight":
                    new Thread() {
                        public void run() {
                            try {
                                final LinearLayout linearLayout = createListOfIndicatorsUsingBarData(data, RealmPreferences.getWeightUnit(domainPreferences));
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mainLayout.addView(linearLayout);
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }.start();
                    break;
            }
        }

        chart.getLegend().setTextSize(14f);
        chart.getLegend().setFormSize(20f);

        chart.setExtraOffsets(10, 10, 10, 10);

        chart.getAxisRight().setEnabled(false);

        if (chart.getBarData().getEntryCount() == 0) {
            chart.clear();
        }

        return mainLayout;
    }

    /**
     * Turns each pie entry into a labelled progress row scaled to the largest y maximum. It returns
     * null if building fails outright.
     */
    public LinearLayout createHorizontalBarChartUsingPieData(PieData pieData, String label, String source) {
        try {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setText(label);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            }
            linearLayout.addView(textView);

            List<IPieDataSet> iDataSets = pieData.getDataSets();

            long biggest = 0;

            for (int i = 0; i < iDataSets.size(); i++) {
                // biggest is the largest y maximum across all sets, cast to int before storing. Values
                // beyond the int range would be lost here.
                if (biggest < ((DataSet) iDataSets.get(i)).getYMax()) {
                    biggest = (int) ((DataSet) iDataSets.get(i)).getYMax();
                }
            }

            int biggestInt = (int) biggest;

            // For "time" the scale maximum turns from milliseconds into whole minutes, so a
            // largest slice of 5,400,000 ms gives a maximum of 90.
            if (source.equals("time")) {
                biggestInt = (int) TimeUnit.MILLISECONDS.toMinutes(biggest);
            }

            for (int i = 0; i < iDataSets.size(); i++) {
                for (int j = 0; j < ((DataSet) iDataSets.get(i)).getEntryCount(); j++) {
                    try {
                        // Each value is rounded and, for "time", converted the same way, so a
                        // 1,800,000 ms slice shows 30 and fills a third of the 90-minute bar.
                        int value = Math.round(((PieEntry) ((DataSet) iDataSets.get(i)).getEntryForIndex(j)).getY());

                        if (source.equals("time")) {
                            value = (int) TimeUnit.MILLISECONDS.toMinutes(value);
                        }

                        // The colour is read by entry index from the data's single set, matching
                        // the slice colours in the pie.
                        LinearLayout linearLayoutNested = createHorizontalBarChartIndicator(((PieEntry) ((DataSet) iDataSets.get(i)).getEntryForIndex(j)).getLabel(), biggestInt, value, j, ((PieDataSet) pieData.getDataSet()).getColor(j), source);
                        linearLayout.addView(linearLayoutNested);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return linearLayout;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists every bar entry with its date label, its value and its percentage away from the mean
     * of all entries across all sets.
     */
    public LinearLayout createListOfIndicatorsUsingBarData(BarData barData, String unit) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        List<IBarDataSet> dataSets = barData.getDataSets();

        long average = 0;
        long total = 0;
        int count = 0;

        for (int i = 0; i < dataSets.size(); i++) {
            for (int j = 0; j < ((DataSet) dataSets.get(i)).getEntryCount(); j++) {
                count++;
                // The compound assignment casts each sum back to long, dropping fractions as it
                // goes. Values 100.6 and 200.6 leave totals of 100 and then 300, so the average is
                // 300 / 2 = 150.
                total += ((BarEntry) ((DataSet) dataSets.get(i)).getEntryForIndex(j)).getY();
            }
        }

        if (count != 0) {
            average = total / count;
        }

        // Newest entries first
        for (int i = 0; i < dataSets.size(); i++) {
            for (int j = ((DataSet) dataSets.get(i)).getEntryCount() - 1; j >= 0; j--) {
                BarEntry entry = (BarEntry) ((DataSet) dataSets.get(i)).getEntryForIndex(j);
                float averageFloat = average;
                // The entry keeps its fraction while the mean is whole, so 200.6 against 150 gives
                // round(33.73) = 34.
                long percentage = Math.round((entry.getY() - averageFloat) / averageFloat * 100f);
                // X values are day offsets. They are rounded and turned into a date label by
                // getFormattedValue.
                mainLayout.addView(createExpandedViewIndicator(getFormattedValue(Math.round(entry.getX())), Math.round(entry.getY()), unit, percentage));
            }
        }

        return mainLayout;
    }

    /**
     * Same as the bar version, reading values and x positions through the entry's getY() and getX().
     */
    public LinearLayout createListOfIndicatorsUsingLineData(LineData lineData, String unit) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        List<ILineDataSet> dataSets = lineData.getDataSets();

        long average = 0;
        long total = 0;
        int count = 0;

        for (int i = 0; i < dataSets.size(); i++) {
            for (int j = 0; j < ((DataSet) dataSets.get(i)).getEntryCount(); j++) {
                count++;
                // As in the bar version, each addition is truncated back to long.
                total += ((DataSet) dataSets.get(i)).getEntryForIndex(j).getY();
            }
        }

        if (count != 0) {
            average = total / count;
        }

        // Newest entries first
        for (int i = 0; i < dataSets.size(); i++) {
            for (int j = ((DataSet) dataSets.get(i)).getEntryCount() - 1; j >= 0; j--) {
                float value = ((DataSet) dataSets.get(i)).getEntryForIndex(j).getY();
                float averageFloat = average;
                long percentage = Math.round((value - averageFloat) / averageFloat * 100f);
                // The shown value is the entry's y rounded to an int, so 99.5 shows as 100.
                mainLayout.addView(createExpandedViewIndicator(getFormattedValue(Math.round(((DataSet) dataSets.get(i)).getEntryForIndex(j).getX())), Math.round(((DataSet) dataSets.get(i)).getEntryForIndex(j).getY()), unit, percentage));
            }
        }

        return mainLayout;
    }

    /**
     * Lists each pie slice by its label, with a percentage against the mean slice. For "min" the
     * shown number is converted from milliseconds to minutes, but the percentage uses the raw
     * values: slices of 60,000 and 180,000 ms average 120,000, so the first shows 1 min and -50%.
     */
    public LinearLayout createListofIndicatorsUsingPieData(PieData pieData, String unit) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        List<IPieDataSet> dataSets = pieData.getDataSets();

        int count = 0;
        long total = 0;

        for (int i = 0; i < dataSets.size(); i++) {
            for (int j = 0; j < ((DataSet) dataSets.get(i)).getEntryCount(); j++) {
                count++;
                total += ((PieEntry) ((DataSet) dataSets.get(i)).getEntryForIndex(j)).getY();
            }
        }

        // Integer division, so totals of 7 over 2 slices give an average of 3.
        long average = total / count;

        // Newest entries first
        for (int i = 0; i < dataSets.size(); i++) {
            for (int j = ((DataSet) dataSets.get(i)).getEntryCount() - 1; j >= 0; j--) {
                PieEntry entry = (PieEntry) ((DataSet) dataSets.get(i)).getEntryForIndex(j);
                float averageFloat = average;
                long percentage = Math.round((entry.getY() - averageFloat) / averageFloat * 100f);
                float value = Math.round(entry.getY());
                mainLayout.addView(createExpandedViewIndicator(entry.getLabel(), unit.equals("min") ? (int) TimeUnit.MILLISECONDS.toMinutes((long) value) : (int) value, unit, percentage));
            }
        }

        return mainLayout;
    }

    // Turns a day offset from 2019-01-01 into a dd/MM/yy label
    public static String getFormattedValue(float value) {
        // Parses the fixed base day in the default time zone, then adds the offset as whole days.
        // The int cast truncates the float, so 3.9 adds 3 days.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse("2019-01-01"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calendar.add rolls over months and years, so large offsets land in later years.
        calendar.add(Calendar.DATE, (int) value);
        String date = new SimpleDateFormat("ddMMyy").format(calendar.getTime());

        // The two-digit year sits at characters 4 and 5 of the ddMMyy string. Only years 01 to 32
        // produce a label, so a year pair of 00 or 33 returns an empty string.
        if (Integer.valueOf(date.substring(4, 6)) <= 32 && Integer.valueOf(date.substring(4, 6)) != 0) {
            return date.substring(0, 2) + "/" + date.substring(2, 4) + "/" + date.substring(4, 6);
        }
        return "";
    }

    /**
     * Builds one row: a colour swatch, the label, a horizontal progress bar filled to actual out
     * of goal, and the value with its unit. Returns null if any step throws.
     */
    public LinearLayout createHorizontalBarChartIndicator(String label, int goal, int actual, int track, int color, String unitType) {
        try {
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams.gravity = Gravity.START;
            layoutParams.setMargins(24, 10, 24, 10);

            GradientDrawable circleShape = new GradientDrawable();
            circleShape.setShape(GradientDrawable.RECTANGLE);
            circleShape.setColor(color);
            circleShape.setStroke(30, color);

            float cornerRadius = 100;
            float[] outerR = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius};

            // Generate a RoundRectShape from the outerR values.
            RoundRectShape roundRect = new RoundRectShape(outerR, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
            shapeDrawable.getPaint().setColor(color);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            shapeDrawable.getPaint().setAntiAlias(true);
            shapeDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

            GradientDrawable actualCircleShape = new GradientDrawable();
            actualCircleShape.setShape(GradientDrawable.RECTANGLE);
            actualCircleShape.setColor(color);

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(circleShape);

            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(100, 100);
            imageViewLayoutParams.setMargins(0, 0, 24, 0);
            imageView.setLayoutParams(imageViewLayoutParams);

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(0, 0, 0, 0);
            textViewLayoutParams.gravity = Gravity.CENTER;
            textViewLayoutParams.weight = 1;
            textView.setLayoutParams(textViewLayoutParams);
            textView.setText(label);
            textView.setTextSize(14);
            ProgressBar progress;
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

            LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            progressLayoutParams.setMargins(24, 0, 0, 0);
            progressLayoutParams.gravity = Gravity.CENTER;
            progressLayoutParams.weight = 1;
            progress.setLayoutParams(progressLayoutParams);

            // The maximum is set before the progress because ProgressBar clamps progress to the
            // current max. With the default max of 100, a progress of 150 set first would be
            // stored as 100. setMin exists from API 26.
            progress.setMax(goal);
            progress.setMin(0);
            progress.setProgress(actual);
            progress.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTrans));
            // MULTIPLY blends the entry colour into the default progress drawable.
            progress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            TextView textView2 = new TextView(context);
            LinearLayout.LayoutParams textView2LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView2LayoutParams.setMargins(24, 0, 0, 0);
            textView2LayoutParams.gravity = Gravity.CENTER;
            textView2LayoutParams.weight = 1;

            textView2.setLayoutParams(textView2LayoutParams);

            String text2 = "";

            // "distance" appends the preferred distance unit, and "time" means the value is
            // already in minutes. Any other string is printed as the unit itself.
            if (unitType.equals("distance")) {
                text2 = actual + " " + RealmPreferences.getDistanceUnit(domainPreferences);
            } else if (unitType.equals("time")) {
                text2 = actual + " min";
            } else {
                text2 = actual + " " + unitType;
            }
            textView2.setText(text2);
            textView2.setTextSize(12f);
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
                textView2.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
                textView2.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            }

            linearLayout.addView(imageView);
            linearLayout.addView(textView);
            linearLayout.addView(progress);
            linearLayout.addView(textView2);

            return linearLayout;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a recent-value summary on the dashboard and a line chart of the source in
     * ExpandedViewActivity. The summary is built in both cases, but only the dashboard attaches
     * it. Any exception returns an empty layout.
     */
    public LinearLayout getIndicator(Date startDate, Date endDate, int index, String source, boolean limit, String label) {
        try {
            LinearLayout mainLayout = new LinearLayout(context);
            LinearLayout linearLayout;

            linearLayout = getRecent(source);

            linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent expandedViewActivityIntent = new Intent(context, ExpandedViewActivity.class);
                    expandedViewActivityIntent.putExtra("Widget Index", index);
                    expandedViewActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(expandedViewActivityIntent);
                    boolean isActivity = context instanceof Activity;
                    return true;
                }
            });

            if (context.getClass().getName().contains("ExpandedViewActivity")) {
                mainLayout.setOrientation(LinearLayout.VERTICAL);

                // The expanded chart uses one source name for both data and markers, so source
                // must be a type that getLineData handles.
                LinearLayout linearLayoutCharts = getSingleLineChart(startDate, endDate, getLineData(source, startDate, endDate, label), index, source, limit);
                mainLayout.addView(linearLayoutCharts);
            } else {
                mainLayout.addView(linearLayout);
            }

            return mainLayout;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new LinearLayout(context);
    }

    /**
     * Compares the latest value from DataIndicator with its average over the last seven days and
     * shows the rounded percentage difference. With 2,500 kcal recent and a 2,000 average, (2500 -
     * 2000) / 2000 * 100 = 25, shown as "25% above average for the week".
     */
    public LinearLayout getRecent(String source) {
        LinearLayout mainLayout = new LinearLayout(context);

        // Averages are taken over the last seven days
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, -7);

        View view;
        switch (source) {
            case "Calories": {
                double recentCalories = dataIndicator.getRecentCalories();
                double averageCalories = dataIndicator.getAverageCalories(calendar.getTime(), new Date());
                long percentage = Math.round((recentCalories - averageCalories) / averageCalories * 100.0);
                // The int cast drops fractions, so 1,999.8 kcal shows as 1999.
                view = createDashboardViewIndicator((int) recentCalories, "kcal", percentage, null);
                break;
            }
            case "Steps": {
                double recentSteps = dataIndicator.getRecentSteps();
                double averageSteps = dataIndicator.getAverageSteps(calendar.getTime(), new Date());
                long percentage = Math.round((recentSteps - averageSteps) / averageSteps * 100.0);
                view = createDashboardViewIndicator((int) recentSteps, "steps", percentage, null);
                break;
            }
            case "Location": {
                double recentDistance = dataIndicator.getRecentDistance();
                double averageDistance = dataIndicator.getAverageDistance(realmPreferences, domainPreferences, calendar.getTime(), new Date());
                // Only the recent distance is converted to the preferred unit. The average comes
                // from getAverageDistance, which receives the preferences, and is compared as
                // returned.
                long percentage = Math.round((RealmPreferences.originalDistanceToPreference(domainPreferences, recentDistance) - averageDistance) / averageDistance * 100.0);
                view = createDashboardViewIndicator((int) RealmPreferences.originalDistanceToPreference(domainPreferences, recentDistance), domainPreferences.getDistance(), percentage, null);
                break;
            }
            case "Speed": {
                double recentSpeed = dataIndicator.getRecentSpeed();
                double averageSpeed = dataIndicator.getAverageSpeed(realmPreferences, domainPreferences, calendar.getTime(), new Date());
                long percentage = Math.round((RealmPreferences.originalSpeedToPreference(domainPreferences, recentSpeed) - averageSpeed) / averageSpeed * 100.0);
                // Speed shows the converted value, as Location above does for the recent
                // distance.
                view = createDashboardViewIndicator((int) RealmPreferences.originalSpeedToPreference(domainPreferences, recentSpeed), domainPreferences.getSpeed(), percentage, null);
                break;
            }
            case "Screen Time": {
                double recentScreenTime = dataIndicator.getRecentScreenTime();
                double averageScreenTime = dataIndicator.getAverageScreenTime(calendar.getTime(), new Date());
                long percentage = Math.round((recentScreenTime - averageScreenTime) / averageScreenTime * 100.0);
                view = createDashboardViewIndicator((int) recentScreenTime, "time", percentage, null);
                break;
            }
            case "Heart Rate": {
                double recentHeartRate = dataIndicator.getRecentHeartRate();
                double averageHeartRate = dataIndicator.getAverageHeartRate(calendar.getTime(), new Date());
                long percentage = Math.round((recentHeartRate - averageHeartRate) / averageHeartRate * 100.0);
                view = createDashboardViewIndicator((int) recentHeartRate, "bpm", percentage, null);
                break;
            }
            case "Sleep": {
                double recentSleep = dataIndicator.getRecentSleep();
                double averageSleep = dataIndicator.getAverageSleep(calendar.getTime(), new Date());
                long percentage = Math.round((recentSleep - averageSleep) / averageSleep * 100.0);
                view = createDashboardViewIndicator((int) recentSleep, "time", percentage, null);
                break;
            }
            case "Weight": {
                // The pair's first value is the weight. Its second value is converted with
                // originalWeightToPreference, rounded, and shown as the percentage with the "from
                // last entry" suffix instead of the weekly wording.
                Pair recentWeight = dataIndicator.getRecentWeight();
                double weight = (Double) recentWeight.first;
                long percentage = Math.round(RealmPreferences.originalWeightToPreference(domainPreferences, ((Double) recentWeight.second).doubleValue()));
                view = createDashboardViewIndicator((int) RealmPreferences.originalWeightToPreference(domainPreferences, weight), domainPreferences.getWeight(), percentage, "% change from last entry");
                break;
            }
            // Sources without a summary show a plain "No Source Found" text.
            default: {
                TextView textView = new TextView(context);
                view = textView;
                textView.setText("No Source Found");
                break;
            }
        }

        mainLayout.addView(view);
        mainLayout.setGravity(Gravity.START);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(12, 12, 12, 12);
        mainLayout.setLayoutParams(layoutParams);
        return mainLayout;
    }

    /**
     * Stacks calorie, step and distance goal line charts, each detached from its wrapper as in
     * createProgram. On a failure, the charts already added stay in place and the layout is still
     * returned.
     */
    public LinearLayout getEntriesLimited(int index, Date startDate, Date endDate, boolean limit) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(chartParams);

        try {
            LineData caloriesData = getLineData("Calorie Goal", startDate, endDate, "Calorie");
            LineData stepsData = getLineData("Step Goal", startDate, endDate, "Step");
            LineData distanceData = getLineData("Distance Goal", startDate, endDate, "Distance");

            // These source names pick the markers: "Calories" gives kcal, "Steps" gives steps, and
            // "Walk Distance" gives the distance unit.
            LinearLayout linearLayoutCalories = getSingleLineChart(startDate, endDate, caloriesData, index, "Calories", limit);
            LinearLayout linearLayoutSteps = getSingleLineChart(startDate, endDate, stepsData, index, "Steps", limit);
            LinearLayout linearLayoutDistance = getSingleLineChart(startDate, endDate, distanceData, index, "Walk Distance", limit);

            LineChart caloriesChart = (LineChart) linearLayoutCalories.getChildAt(0);
            LineChart stepsChart = (LineChart) linearLayoutSteps.getChildAt(0);
            LineChart distanceChart = (LineChart) linearLayoutDistance.getChildAt(0);

            linearLayoutCalories.removeViewAt(0);
            linearLayoutSteps.removeViewAt(0);
            linearLayoutDistance.removeViewAt(0);

            mainLayout.addView(caloriesChart);
            mainLayout.addView(stepsChart);
            mainLayout.addView(distanceChart);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mainLayout;
    }

    /**
     * The expanded view shows the three goal charts. The dashboard shows the performance gauges,
     * wrapped in one more layout, and the long-press handler goes on the gauge row.
     */
    public LinearLayout makeChart(int index, Date startDate, Date endDate, boolean limit) {
        LinearLayout linearLayout = new LinearLayout(context);
        if (context.getClass().getName().contains("ExpandedViewActivity")) {
            return getEntriesLimited(index, startDate, endDate, limit);
        } else {
            LinearLayout linearLayout2 = createPerformance();
            linearLayout.addView(linearLayout2);
            linearLayout2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        Intent expandedViewActivityIntent = new Intent(context, ExpandedViewActivity.class);
                        expandedViewActivityIntent.putExtra("Widget Index", index);
                        context.startActivity(expandedViewActivityIntent);
                        expandedViewActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            });
            return linearLayout;
        }
    }

    /**
     * Builds the dashboard summary: a large bold value and a faded trend line. The sign of
     * percentage picks the up, down or flat icon, and a non-null suffix replaces the weekly
     * wording. Negative values keep their minus sign, so -12 reads "-12% below average for the
     * week".
     */
    public LinearLayout createDashboardViewIndicator(int value, String unit, long percentage, String suffix) {
        LinearLayout mainLayout2 = new LinearLayout(context);
        mainLayout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayoutParams2.gravity = Gravity.START;
        mainLayoutParams2.setMargins(24, 10, 24, 10);
        mainLayout2.setLayoutParams(mainLayoutParams2);

        TextView textView1 = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 24);
        textView1.setLayoutParams(layoutParams);

        String value2 = "";
        if (unit.equals("time")) {
            // "time" values go through originalTimeToPreference to get a formatted duration. Other
            // units are appended after a space, as in "8500 steps".
            value2 = RealmPreferences.originalTimeToPreference(domainPreferences, value);
        } else {
            value2 = value + " " + unit;
        }

        textView1.setText(value2);

        textView1.setTypeface(textView1.getTypeface(), Typeface.BOLD);

        textView1.setTextSize(32);

        TextView textView3 = new TextView(context);
        textView3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView3.setAlpha(0.5f);
        String suffix2 = "";
        if (percentage > 0) {
            textView3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_trending_up_24px), null, null, null);
            if (suffix == null) {
                suffix2 = percentage + "% above average for the week";
            } else {
                suffix2 = percentage + suffix;
            }
        } else if (percentage < 0) {
            textView3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_trending_down_24px), null, null, null);
            if (suffix == null) {
                suffix2 = percentage + "% below average for the week";
            } else {
                suffix2 = percentage + suffix;
            }
        } else {
            textView3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_trending_flat_24px), null, null, null);
            if (suffix == null) {
                suffix2 = percentage + "% change from average for the week";
            } else {
                suffix2 = percentage + suffix;
            }
        }
        textView3.setText(suffix2);

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textView1.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            textView3.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            textView1.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            textView3.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        mainLayout2.addView(textView1);
        mainLayout2.addView(textView3);

        return mainLayout2;
    }

    /**
     * Makes a 400-pixel-wide button. A focused button gets the filled background with the
     * dark-theme text colour in both themes, and an unfocused one gets an outline with the theme's
     * text colour.
     */
    public Button createButton(String text, boolean focused) {
        Button button = new Button(context);
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParam.gravity = Gravity.CENTER;
        buttonParam.setMargins(0, 14, 0, 14);
        button.setLayoutParams(buttonParam);
        button.setText(text);

        if (focused) {
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.default_button));
            button.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.default_button_outline));

            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                button.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            } else {
                button.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            }
        }

        return button;
    }

    /**
     * Expanded-view row with a bold label, a bold value formatted as in the dashboard indicator,
     * and a faded trend line. A percentage of zero reads "0% change from average".
     */
    public LinearLayout createExpandedViewIndicator(String label, int value, String unit, long percentage) {
        LinearLayout mainLayout2 = new LinearLayout(context);

        mainLayout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayoutParams2.gravity = Gravity.START;
        mainLayoutParams2.setMargins(24, 10, 24, 10);
        mainLayout2.setLayoutParams(mainLayoutParams2);

        TextView textView1 = new TextView(context);
        textView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView1.setText(label);
        textView1.setTypeface(textView1.getTypeface(), Typeface.BOLD);

        TextView textView2 = new TextView(context);
        textView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        String value2 = "";
        if (unit.equals("time")) {
            value2 = RealmPreferences.originalTimeToPreference(domainPreferences, value);
        } else {
            value2 = value + " " + unit;
        }

        textView2.setText(value2);

        textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);

        textView2.setTextSize(16);

        TextView textView3 = new TextView(context);
        textView3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView3.setAlpha(0.5f);

        String suffix = "";
        if (percentage > 0) {
            textView3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_trending_up_24px), null, null, null);
            suffix = percentage + "% above average";
        } else if (percentage < 0) {
            textView3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_trending_down_24px), null, null, null);
            suffix = percentage + "% below average";
        } else {
            textView3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_trending_flat_24px), null, null, null);
            suffix = percentage + "% change from average";
        }

        textView3.setText(suffix);

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textView1.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            textView2.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
            textView3.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            textView1.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            textView2.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
            textView3.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        mainLayout2.addView(textView1);
        mainLayout2.addView(textView2);
        mainLayout2.addView(textView3);

        return mainLayout2;
    }

    /**
     * Builds three side-by-side gauges comparing today's steps, calories and walking distance with
     * their goals. Each percent is rounded and clamped to 0 to 100: 7,500 of 10,000 steps gives
     * 75, and 12,000 gives 120, stored as 100. Goals come from RealmGoal, with the second argument
     * passed along with each key.
     */
    public LinearLayout createPerformance() {
        LinearLayout mainLayout = new LinearLayout(context);

        DecimalFormat decimalFormat = new DecimalFormat("#0.0");

        RealmGoal realmGoal = new RealmGoal(context);

        double goalCalories = realmGoal.getGoal(Constants.CALORIE_GOAL, 3600).getGoal();
        double goalSteps = realmGoal.getGoal(Constants.STEP_GOAL, 10000).getGoal();
        double goalDistance = realmGoal.getGoal(Constants.DISTANCE_GOAL, 5000).getGoal();

        //Steps

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The int cast drops the fraction of the recent value before the percent is worked out.
        int recentSteps = (int) dataIndicator.getRecentSteps();

        int progress = 0;

        try {
            // This is float division. With a zero goal the result is infinite: Math.round gives
            // Long.MAX_VALUE, the int cast turns that into -1, and the clamp shows 0.
            double percent = ((float) recentSteps / (float) goalSteps) * 100.0;
            progress = (int) Math.round(percent);
            if (progress > 100) {
                progress = 100;
            }
            if (progress < 0) {
                progress = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArcProgress arcProgress = createGauge(progress);

        TextView textView = new TextView(context);

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        textView.setTextSize(14f);
        // Goals are doubles, so the second line prints with a decimal point, as in "10000.0
        // steps".
        textView.setText(recentSteps + " steps\n" + goalSteps + " steps");

        linearLayout.addView(arcProgress);
        linearLayout.addView(textView);

        mainLayout.addView(linearLayout);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(300, 300);
        layoutParams1.setMargins(0, 16, 0, 6);
        layoutParams1.gravity = Gravity.CENTER;

        arcProgress.setStrokeWidth(50);
        arcProgress.setTextSize(75);
        arcProgress.setSuffixTextSize(20);
        arcProgress.setFinishedStrokeColor(ContextCompat.getColor(context, R.color.colorPerformance));
        arcProgress.setUnfinishedStrokeColor(ContextCompat.getColor(context, R.color.colorInactive));

        arcProgress.setSuffixText("\n%");

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            arcProgress.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            arcProgress.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        arcProgress.setLayoutParams(layoutParams1);

        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14f);

        textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        // Each column is a third of the screen minus 16. width / 3 is integer division, so on a
        // 1,080-pixel screen a column is 344 pixels wide.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width / 3 - 16), LinearLayout.LayoutParams.WRAP_CONTENT));

        //Calories

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        int recentCalories = (int) dataIndicator.getRecentCalories();

        int progress1 = 0;

        try {
            double percent = ((float) recentCalories / (float) goalCalories) * 100.0;
            progress1 = (int) Math.round(percent);
            if (progress1 > 100) {
                progress1 = 100;
            }
            if (progress1 < 0) {
                progress1 = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArcProgress arcProgress2 = createGauge(progress1);

        TextView textView2 = new TextView(context);
        textView2.setText(recentCalories + " kcal\n" + goalCalories + " kcal");

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textView2.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            textView2.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }
        linearLayout1.addView(arcProgress2);
        linearLayout1.addView(textView2);

        mainLayout.addView(linearLayout1);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(300, 300);
        layoutParams2.setMargins(0, 16, 0, 6);
        layoutParams2.gravity = Gravity.CENTER;

        arcProgress2.setStrokeWidth(50);
        arcProgress2.setTextSize(75);
        arcProgress2.setSuffixTextSize(20);
        arcProgress2.setSuffixText("\n%");
        arcProgress2.setFinishedStrokeColor(ContextCompat.getColor(context, R.color.colorPerformance));
        arcProgress2.setUnfinishedStrokeColor(ContextCompat.getColor(context, R.color.colorInactive));

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            arcProgress2.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            arcProgress2.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        arcProgress2.setLayoutParams(layoutParams2);

        textView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView2.setGravity(Gravity.CENTER);
        textView2.setTextSize(14f);

        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width / 3 - 16), LinearLayout.LayoutParams.WRAP_CONTENT));

        //Distance

        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);

        // The distance is cast to int before conversion, so both the shown value and the percent
        // lose any fraction of the stored unit.
        int recentDistance = (int) dataIndicator.getRecentWalkDistance();

        int progress2 = 0;

        try {
            double percent = ((float) recentDistance / (float) goalDistance) * 100.0;
            progress2 = (int) Math.round(percent);
            if (progress2 > 100) {
                progress2 = 100;
            }
            if (progress2 < 0) {
                progress2 = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArcProgress arcProgress3 = createGauge(progress2);

        TextView textView3 = new TextView(context);

        String suffix = "";

        // Only "Miles" gives "miles". Every other value, including "Kilometers", gives "km".
        switch (domainPreferences.getDistance()) {
            case "Kilometers":
            default:
                suffix = "km";
                break;
            case "Miles":
                suffix = "miles";
                break;
        }

        // Recent and goal distances are both converted to the preferred unit and formatted with
        // one decimal place, with no space before the unit, as in "3.2km".
        String distanceText = decimalFormat.format(RealmPreferences.originalDistanceToPreference(domainPreferences, recentDistance)) + suffix + "\n" + decimalFormat.format(RealmPreferences.originalDistanceToPreference(domainPreferences, goalDistance)) + suffix;
        textView3.setText(distanceText);

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textView3.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            textView3.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }
        linearLayout2.addView(arcProgress3);
        linearLayout2.addView(textView3);

        mainLayout.addView(linearLayout2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(300, 300);
        layoutParams3.setMargins(0, 16, 0, 6);
        layoutParams3.gravity = Gravity.CENTER;

        arcProgress3.setStrokeWidth(50);
        arcProgress3.setTextSize(75);
        arcProgress3.setSuffixTextSize(20);
        arcProgress3.setSuffixText("\n%");
        arcProgress3.setFinishedStrokeColor(ContextCompat.getColor(context, R.color.colorPerformance));
        arcProgress3.setUnfinishedStrokeColor(ContextCompat.getColor(context, R.color.colorInactive));

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            arcProgress3.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
        } else {
            arcProgress3.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
        }

        arcProgress3.setLayoutParams(layoutParams3);

        textView3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView3.setGravity(Gravity.CENTER);
        textView3.setTextSize(14f);

        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width / 3 - 16), LinearLayout.LayoutParams.WRAP_CONTENT));

        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return mainLayout;
    }
}
