/*
 * Holds one dashboard widget's metadata and turns it into Android views and lookups. createChart
 * builds a vertical card by checking metaType first ("Tool" or "Program") and otherwise switching
 * on type, with a Charts instance building the chart and encrypted preferences supplying the
 * theme. getImg turns table, category, grouping tag and type into an ordered list of icons, and
 * getPreferences turns table into the access keys the widget needs. createChart, getImg and
 * getPreferences switch on or call equals on type, metaType, category and table, and getImg and
 * search read tags, so a null value there makes them throw NullPointerException.
 */
package ca.fenvomex.atlys.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.RouteMapActivity;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import java.util.ArrayList;
import java.util.Date;

public class Widget {
    public int id;
    public  String name;
    public String description;
    public  String category;
    public ArrayList<String> tags;
    public String type;
    public String table;
    public String subtitle;
    public String alert;
    public ArrayList<String> disclaimers;
    /**
     * Defaults to "Line"; nothing in this class reads it apart from its getter, and the
     * constructor does not change it.
     */
    public String expandedChart = "Line";
    /**
     * Passed to every chart builder in createChart except the pie and tool builders.
     */
    public boolean yAxisStartsAtZero;
    /**
     * Checked before type in createChart: "Tool" and "Program" skip the type switch entirely.
     */
    public String metaType;
    public String legend;
    public boolean enabled;

    /**
     * Leaves subtitle, alert and disclaimers null and yAxisStartsAtZero false. The tags list is
     * stored by reference, so later changes the caller makes to it are seen by getImg and search.
     */
    public Widget(int id, String name, String description, String category, ArrayList<String> tags, String type, String table, String metaType, String legend, boolean isEnabled){
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.tags = tags;
        this.type = type;
        this.table = table;
        this.yAxisStartsAtZero = false;
        this.metaType = metaType;
        this.legend = legend;
        this.enabled = isEnabled;
    }


    /**
     * Returns the card layout; chartType, the two dates, innerTable and metaData are only
     * forwarded to the Charts builders. All sizes set here are raw pixels taken from the system
     * display metrics, not density-independent units.
     */
    public LinearLayout createChart(final Activity context, Charts chartClass, int chartType, Date startdate, final Date endDate, String innerTable, DomainProgramMetaData metaData){
        LinearLayout linearLayout = new LinearLayout(context);
        // Resources.getSystem() gives the whole display's metrics rather than the activity's
        // window; only the width is used below, to size the button and the card.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // A host activity whose class name contains "ExpandedViewActivity" gets no title and no
        // card background; the same test picks the narrower width at the end.
        if (!context.getClass().getName().contains("ExpandedViewActivity")){
            TextView view = new TextView(context);
            view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            view.setPadding(8,8,8,8);
            view.setText(getName());
            view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            // The theme is read with a default of "Light", and only the exact string "Dark" picks
            // the dark card; the light card alone gets an elevation of 1.
            String theme = PreferenceMethods.getEncryptedSharedPreferences(context).getString(Constants.APP_THEME, "Light");
            if (theme.equals("Dark")) {
                linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.card_widget_dark));
            } else {
                linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.card_widget));
                ViewCompat.setElevation(linearLayout, 1);
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // This checks type, not metaType, so a widget with metaType "Tool" but another type
            // still shows its title.
            if (!getType().equals("Tool")){
                linearLayout.addView(view);
            }
        }
        View chart = null;
        // A "Program" widget passes legend, name and metaData to createProgram, while a "Tool"
        // widget passes only its category.
        if (getMetaType().equals("Tool")){
            chart =  chartClass.createTool(getCategory());
        } else if (getMetaType().equals("Program")) {
           chart = chartClass.createProgram(startdate, endDate, chartType, getCategory(), isyAxisStartsAtZero(), legend, name,metaData);
        } else {
            switch (getType()){
                case "Map": {
                    Button view = new Button(context);
                    // Both themes set the same transparent background; only the text color
                    // changes.
                    if (PreferenceMethods.getEncryptedSharedPreferences(context).getString(Constants.APP_THEME,"Light").equals("Dark") ) {
                        view.setBackground(ContextCompat.getDrawable(context,R.color.colorTrans));
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMainDark));
                    } else {
                        view.setBackground(ContextCompat.getDrawable(context,R.color.colorTrans));
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorTxtMain));
                    }
                    view.setText("Go To Routes Map");
                    view.setPadding(8,8,8,8);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, RouteMapActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    // The button is the screen width minus 16 px, with 8 px margins on each side;
                    // on a 1080 px wide screen it is 1064 px wide.
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams
                            (width - 16, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParams.setMargins(8, 0, 8, 8);
                    view.setLayoutParams(linearParams);
                    // Clearing the layout drops the title added above, so a map card holds only
                    // its button. The early return skips the card background sizing at the end, so
                    // the outer layout gets no layout params from this method.
                    linearLayout.removeAllViews();
                    linearLayout.addView(view);
                    return linearLayout;
                }
                case "Bar":
                    // Bar data is built first from category, dates and legend, then handed to the
                    // bar builder with a fixed false final argument.
                    chart = chartClass.getSingleBarChart(startdate, endDate, chartClass.getBarData(getCategory(), startdate, endDate, legend), chartType, getCategory(), isyAxisStartsAtZero(),false);

                    break;
                case "Line":
                // "Line/Bar" widgets are drawn as plain line charts here.
                case "Line/Bar": {
                    chart = chartClass.getSingleLineChart(startdate, endDate, chartClass.getLineData(getCategory(), startdate, endDate, legend), chartType, getCategory(), isyAxisStartsAtZero());
                    break;
                }
                case "Pie": {
                    chart = chartClass.getPieChart(startdate, endDate, chartClass.getPie(getCategory(), startdate, endDate), chartType, getCategory());
                    break;
                }
                case "Custom Counter": {
                    // The counter is built from innerTable with the fixed names "timestamp" and
                    // "count"; category and legend are not passed.
                    chart = chartClass.createCounter(chartType, startdate, endDate, "timestamp", "count", innerTable, isyAxisStartsAtZero());
                    break;
                }
                case "Gauge": {
                    chart = chartClass.makeChart(chartType,startdate,endDate, isyAxisStartsAtZero());
                    break;
                }
                case "Indicator": {
                    chart = chartClass.getIndicator(startdate, endDate, chartType, getCategory(), isyAxisStartsAtZero(), legend);
                    break;
                }
                case "Tool": {
                    chart = chartClass.createTool(getCategory());
                    break;
                }
                // An unknown type becomes a message view instead of throwing, so the card is still
                // returned.
                default: {
                    TextView view = new TextView(context);
                    chart = view;
                    view.setText("Could not create chart with given widget metadata");
                    break;
                }
            }
        }
        // Added after the optional title so the chart sits below it.
        linearLayout.addView(chart);

        LinearLayout.LayoutParams linearParams;
        // On a 1080 px screen the normal card is 1048 px wide and the expanded one 1016 px, with
        // 24 px side margins and 12 px top and bottom margins.
        if (!context.getClass().getName().contains("ExpandedViewActivity")){
            linearParams = new LinearLayout.LayoutParams
                    (width - 32, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            linearParams = new LinearLayout.LayoutParams
                    (width - 64, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        linearParams.setMargins(24,12,24,12);
        linearParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(linearParams);
        // The view's rectangular bounds are used as its outline, so the elevation shadow set for
        // the light theme follows the card's rectangle.
        linearLayout.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        return linearLayout;
    }

    public String getAlert() {
        return alert;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getDisclaimers() {
        return disclaimers;
    }

    public String getExpandedChart() {
        return expandedChart;
    }

    public int getId() {
        return id;
    }

    /**
     * Icons are added in a fixed order: source by table, field by category, one grouping icon from
     * tags, then chart type. Each switch adds nothing when no case matches, so the list can be
     * empty and holds at most five drawables, since "Custom Counter" adds two.
     */
    public ArrayList<Drawable> getImg(Context context){
        ArrayList<Drawable> imgs = new ArrayList<>();
        // "Routes" and "Travel Mode" share one icon, and both summary tables share another.
        switch (getTable()){
            case "Routes": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_routes_svg));
                break;
            }
            case "Travel Mode": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_routes_svg));
                break;
            }
            case "Location": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_source_gps_svg));
                break;
            }
            case "Screen Time Summary": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_source_android_svg));
                break;
            }
            case "App Usage Summary": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_source_android_svg));
                break;
            }
            case "Calories":
            case "Heart Rate":
            case "Weight":
            case "Sleep":
            case "Health":
            case "Group Fitness":
            case "Steps": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_source_health));
                break;
            }
            case "Custom Counter": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_counter_svg));
                break;
            }
        }
        switch (getCategory()) {
            case "Screen Time": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_screentime_svg));
                break;
            }
            // "Performance" and "Group Fitness" reuse the calories icon.
            case "Performance":
            case "Calories":
            case "Group Fitness": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_calories_svg));
                break;
            }
            case "App Usage": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_appusage_svg));
                break;
            }
            case "Location": {
               imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_location_svg));
                break;
            }
            case "Speed": {
               imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_speed_svg));
                break;
            }
            case "Heart Rate": {
               imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_heartrate));
                break;
            }
            case "Sleep": {
              imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_sleep));
                break;
            }
            case "Steps": {
               imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_field_steps_svg));
                break;
            }
            case "Weight": {
               imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_field_weight));
                break;
            }

        }
        // The else-if chain adds only one grouping icon: with both "Grouped by Day" and "Grouped
        // by Week" tags, only the day icon appears, because day is checked first.
        if (getTags().contains("Grouped by Day")){
            imgs.add(ContextCompat.getDrawable(context,R.drawable.ic_library_group_day_svg_dark));
        } else if (getTags().contains("Grouped by Timestamp")){
            imgs.add(ContextCompat.getDrawable(context,R.drawable.ic_library_group_time_svg_dark));
        } else if (getTags().contains("Grouped by Week")){
            imgs.add(ContextCompat.getDrawable(context,R.drawable.ic_library_group_week_svg_dark));
        } else if (getTags().contains("Grouped by Month")){
            imgs.add(ContextCompat.getDrawable(context,R.drawable.ic_library_group_month_svg_dark));
        } else if (getTags().contains("Grouped by Date Range")){
            imgs.add(ContextCompat.getDrawable(context,R.drawable.ic_library_group_daterange_svg_dark));
        } else if (getTags().contains("Grouped by Nicknames")){
            imgs.add(ContextCompat.getDrawable(context,R.drawable.ic_library_group_nicknames));
        }
        // "Tool" and any unlisted type add no chart icon.
        switch (getType()) {
            case "Bar": {
                imgs.add(ContextCompat.getDrawable(context,R.drawable.ic_library_type_chart_bar_svg_dark));
                break;
            }
            case "Line/Bar":
            case "Line": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_chart_line_svg_dark));
                break;
            }
            case "Map": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_chart_map_svg_dark));
                break;
            }
            case "Pie": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_chart_donut_svg_dark));
                break;
            }
            // A custom counter shows a bar chart icon plus a journal source icon.
            case "Custom Counter": {
               imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_chart_bar_svg_dark));
               imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_source_journal_svg));
                break;

            }
            case "Gauge": {
               imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_chart_gauge_svg_dark));
                break;
            }
            case "Indicator": {
                imgs.add(ContextCompat.getDrawable(context, R.drawable.ic_library_type_chart_indicator_svg_dark));
                break;
            }
        }

        return imgs;
    }

    public String getLegend() {
        return legend;
    }

    public String getMetaType() {
        return metaType;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a list with one access key for a listed table and an empty list for any other table.
     * Table names must match exactly, including case.
     */
    public ArrayList<String> getPreferences() {
        ArrayList<String> prefJson = new ArrayList<>();
        switch (getTable()) {
            case "Heart Rate":
            case "Calories":
            case "Weight":
            case "Health":
            case "Sleep":
            case "Steps": {
                prefJson.add(Constants.FIT_ACCESS);
                break;
            }
            case "App Usage":
            case "Screen Time Summary":
            case "App Usage Summary":
            case "Screen Time": {
                prefJson.add(Constants.DIGITAL_ACTIVITY_ACCESS);
                break;
            }
            case "Location":
            case "Routes":
            case "Travel Mode": {
                prefJson.add(Constants.GPS_ACCSES);
                break;

            }
        }
        return prefJson;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTable() {
        return table;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isyAxisStartsAtZero() {
        return yAxisStartsAtZero;
    }

    /**
     * The term is lowercased once and then compared as a substring against lowercased name,
     * description, category, type and table, stopping at the first hit. Tags are compared by
     * whole-element equality against the term as given, so a tag matches only when it equals the
     * term exactly, including case. A null term or field throws NullPointerException.
     */
    public boolean search(String term){
        // The original casing is kept for the tag check: with a tag "Grouped by Day", the term
        // "Grouped by Day" matches it, while "grouped by day" matches only if a text field
        // contains it.
        String givenTerm = term;
        term = term.toLowerCase();
        if (name.toLowerCase().contains(term)){
            return true;
        } else if (description.toLowerCase().contains(term)){
            return  true;
        } else if (description.toLowerCase().contains(term)){
            return true;
        } else if (category.toLowerCase().contains(term)){
            return true;
        } else if (tags.contains(givenTerm)){
            return true;
        } else if (type.toLowerCase().contains(term)){
            return true;
        } else if (table.toLowerCase().contains(term)){
            return true;
        } else {
            return false;
        }
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisclaimers(ArrayList<String> disclaimers) {
        this.disclaimers = disclaimers;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExpandedChart(String expandedChart) {
        this.expandedChart = expandedChart;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLegend(String legend) {
        this.legend = legend;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /**
     * Replaces the list reference; getImg and search read the new list right away.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The only way to make the y axis start at zero, since the constructor always sets this to
     * false.
     */
    public void setyAxisStartsAtZero(boolean yAxisStartsAtZero) {
        this.yAxisStartsAtZero = yAxisStartsAtZero;
    }
}
