/*
 * Shows the details of one widget from the stored catalogue as a dialog, and adds it to, or
 * removes it from, the first dashboard page. onCreate decodes the widget list from encrypted
 * preferences, picks the entry at the given index and builds rows for its data fields, sources,
 * grouping tag, chart type, alerts and disclaimers. It also chooses whether Add or Remove is
 * offered. onClick either records interest for a disabled report or program, calls save, or
 * removes the widget. save routes by the widget's table to an access check, a sync overlay,
 * background work and the dashboard. The list, index, preferences, dashboardPages and
 * modifiedWidget fields are all filled in onCreate, so the click handlers depend on onCreate
 * having run first.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.ConnectionsActivity;
import ca.fenvomex.atlys.activities.CounterActivity;
import ca.fenvomex.atlys.activities.ProgramSetupActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.HttpConnectionUtility;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;
import ca.fenvomex.atlys.worker.ScreenTimeBroadcastReceiver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;


import java.lang.reflect.Type;
import java.util.ArrayList;

public class WidgetOverlay extends Dialog implements View.OnClickListener {
    /**
     * Host activity, used for the display metrics, for starting activities, for finishing when the
     * counter is set up, and as the owner of the child overlays.
     */
    public Activity a;
    /**
     * Context used for preferences, drawables, colours, toasts and WorkManager; it can differ from
     * the activity passed to the Dialog constructor.
     */
    public Context c;
    public Button widgetOverlayBtnAdd, widgetOverlayBtnBack, widgetOverlayBtnRemove, btnwidgetOverlaySettings, btnWidgetOverlaySeeLess;
    public Dialog dialog;
    public LinearLayout widgetOverlayLLDS, widgetOverlayLLDF, widgetOverlayLLWT, widgetOverlayLLAlerts, widgetOverlayLLSubTable, widgetOverlayLLDisclaimer, LLAlertsAndDialog;
    public TextView widgetOverlayDescription, widgetOverlayTitle, widgetOverlayTxtDataSources, widgetOverlayTxtDataFields, widgetOverlayTxtWidgetTags, widgetOverlayTxtSubTable, widgetOverlayTxtWarning, widgetOverlayTxtWidgetAlerts, widgetOverlayTxtWidgetDisclaimer;
    /**
     * Catalogue decoded from the ALL_WIDGETS preference on each onCreate; index selects the widget
     * this dialog describes.
     */
    public ArrayList <Widget> widgetArrayList;
    public DashboardPages dashboardPages;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public boolean flag;
    /**
     * Widget handed to the dashboard by save; it starts as the catalogue entry and is replaced by
     * the sync overlay's result when that overlay is dismissed with a non-null widget.
     */
    public Widget modifiedWidget;
    public String TAG = "widgetOverlay";
    public ImageView widgetOverlayIV;
    /**
     * Position in widgetArrayList; it must be in range for the decoded list, or each get(index)
     * call in onCreate throws.
     */
    public int index;
    public ScrollView ScrollViewwidgetOverlay;

    /**
     * Only stores its arguments; all views and preferences are resolved later in onCreate, so no
     * other method may be called before the dialog is created.
     */
    public WidgetOverlay(Activity activity, int index, Context context) {
        super(activity);
        this.a = activity;
        this.c = context;
        this.index = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The editor made here is the one onClick uses to store the interest flag under the
        // widget's name.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(c);
        editor = preferences.edit();
        int theme;
        String  currentTheme = preferences.getString(Constants.APP_THEME, "Light");
        // Only the exact value "Dark" selects the dark layout; the default "Light" and any other
        // value use the light one.
        if(currentTheme.equals("Dark")) theme = R.layout.widget_overlay_new_dark; else theme = R.layout.widget_overlay_new;
        setContentView(theme);
        widgetOverlayBtnAdd = findViewById(R.id.widgetOverlayBtnAdd);
        widgetOverlayBtnBack = findViewById(R.id.widgetOverlayBtnBack);
        widgetOverlayLLDS = findViewById(R.id.widgetOverlayLLDS);
        widgetOverlayLLDF = findViewById(R.id.widgetOverlayLLDF);
        widgetOverlayLLWT = findViewById(R.id.widgetOverlayLLWT);
        widgetOverlayDescription = findViewById(R.id.widgetOverlayDescription);
        widgetOverlayTitle = findViewById(R.id.widgetOverlayTitle);
        widgetOverlayBtnRemove = findViewById(R.id.widgetOverlayBtnRemove);
        btnwidgetOverlaySettings=findViewById(R.id.btnWidgetOverlaySettings);
        widgetOverlayTxtDataSources = findViewById(R.id.widgetOverlayTxtDataSources);
        widgetOverlayTxtDataFields = findViewById(R.id.widgetOverlayTxtDataFields);
        widgetOverlayTxtWidgetTags = findViewById(R.id.widgetOverlayTxtWidgetTags);
        widgetOverlayLLSubTable = findViewById(R.id.widgetOverlayLLSubTable);
        widgetOverlayTxtSubTable = findViewById(R.id.widgetOverlayTxtSubTable);
        widgetOverlayTxtWarning = findViewById(R.id.widgetOverlayTxtWarning);
        btnWidgetOverlaySeeLess = findViewById(R.id.btnWidgetOverlaySeeLess);
        ScrollViewwidgetOverlay=findViewById(R.id.ScrollViewWidgetOverlay);
        LLAlertsAndDialog = findViewById(R.id.LLAlertsAndDialog);
        widgetOverlayTxtWidgetAlerts = findViewById(R.id.widgetOverlayTxtWidgetAlerts);
        widgetOverlayLLAlerts = findViewById(R.id.widgetOverlayLLAlerts);
        widgetOverlayTxtWidgetDisclaimer = findViewById(R.id.widgetOverlayTxtWidgetDisclaimer);
        widgetOverlayLLDisclaimer = findViewById(R.id.widgetOverlayLLDisclaimer);

        // Pull in preference to make Widget Object list
        String widgetjson = preferences.getString(Constants.ALL_WIDGETS, new Gson().toJson(new ArrayList <Widget>()));
        // Gson needs an anonymous TypeToken subclass to keep the ArrayList<Widget> element type at
        // runtime; a plain class literal would decode the entries as maps. When the preference is
        // missing, the default is the JSON of an empty list, so the get(index) calls below would
        // throw.
        Type type = new TypeToken<ArrayList <Widget>>() {
        }.getType();
        widgetArrayList = new Gson().fromJson(widgetjson, type);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        widgetOverlayBtnBack.setOnClickListener(this);
        widgetOverlayBtnAdd.setOnClickListener(this);
        widgetOverlayBtnRemove.setOnClickListener(this);
        btnwidgetOverlaySettings.setOnClickListener(this);
        btnWidgetOverlaySeeLess.setOnClickListener(this);

        widgetOverlayTitle.setText(widgetArrayList.get(index).getName());

        // The Show More / Show Less toggle is kept only for Program widgets.
        if(!widgetArrayList.get(index).getMetaType().equals("Program")) {
            btnWidgetOverlaySeeLess.setVisibility(View.GONE);
        }

        // Tool widgets hide the three header labels and show the subtitle row and the warning text
        // instead.
        if (widgetArrayList.get(index).getMetaType().equals("Tool")) {
            //Fill out tool overlays
            widgetOverlayTxtDataSources.setVisibility(View.GONE);
            widgetOverlayTxtDataFields.setVisibility(View.GONE);
            widgetOverlayTxtWidgetTags.setVisibility(View.GONE);
            if (widgetArrayList.get(index).getSubtitle() != null) {
                // All whitespace is removed before the emptiness check, so a subtitle of "  " does
                // not make the row visible; the text itself is still set below, even when it is
                // null or blank.
                String subtitle = widgetArrayList.get(index).getSubtitle().replaceAll("\\s", "");
                if (!subtitle.equals("")) {
                    widgetOverlayLLSubTable.setVisibility(View.VISIBLE);
                }
            }
            widgetOverlayTxtSubTable.setText(widgetArrayList.get(index).getSubtitle());
            widgetOverlayTxtWarning.setVisibility(View.VISIBLE);
        }

        dashboardPages = new DashboardPages(c);
        // Reports whether this widget is already on dashboard page 0, which decides between the
        // Add and Remove buttons.
        boolean flag1 = dashboardPages.findWidgetByName(0, widgetArrayList.get(index));

        // Remove is offered only for a widget already on the dashboard that is neither "Thing
        // Counter" nor a Program. An added Program, for example, still shows Add, so tapping it
        // reopens program setup.
        if(flag1 && !widgetArrayList.get(index).getName().equals("Thing Counter") && !widgetArrayList.get(index).getMetaType().equals("Program") ){
            widgetOverlayBtnRemove.setVisibility(View.VISIBLE);
            widgetOverlayBtnAdd.setVisibility(View.GONE);
        }else{
            widgetOverlayBtnRemove.setVisibility(View.GONE);
            widgetOverlayBtnAdd.setVisibility(View.VISIBLE);
        }
        if(widgetArrayList.get(index).getMetaType().equals("Report") || (widgetArrayList.get(index).getMetaType().equals("Program") && !widgetArrayList.get(index).isEnabled())){
            widgetOverlayBtnAdd.setText("I'm Interested");
        }

        // The settings button is always hidden and disabled, so its onClick case cannot be reached
        // from this layout as built here.
        btnwidgetOverlaySettings.setVisibility(View.GONE);
        btnwidgetOverlaySettings.setEnabled(false);

        // FROM_HTML_MODE_LEGACY separates block elements with blank lines; the result keeps link
        // spans that the movement method set below makes tappable.
        widgetOverlayDescription.setText(Html.fromHtml(widgetArrayList.get(index).getDescription(), Html.FROM_HTML_MODE_LEGACY));

        if(widgetArrayList.get(index).getName().equals("Group Fitness Challenge"))
        {
            // The span is built on the raw stored description, not the HTML-rendered text, so
            // offsets 332 and 350 count characters of the stored string. setSpan throws
            // IndexOutOfBoundsException if that string is shorter than 350 characters.
            SpannableString ss = new SpannableString(widgetArrayList.get(index).getDescription());
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Tapping the span opens PrivateGroupsOverlay over this dialog, sized to the
                    // full width after show.
                    Dialog o = new PrivateGroupsOverlay(a);
                    o.show();
                    o.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link colour but drops the underline that ClickableSpan draws by
                    // default.
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(clickableSpan, 332, 350, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            widgetOverlayDescription.setText(ss);
            widgetOverlayDescription.setMovementMethod(LinkMovementMethod.getInstance());
            widgetOverlayDescription.setHighlightColor(Color.parseColor("#0000EE"));

        }

        // Applied for every widget so that links inside the HTML description respond to taps.
        widgetOverlayDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // Maps the category to one data-field row, or two for Performance and Group Fitness.
        // Categories not listed add nothing, and a null category throws, since a String switch
        // calls hashCode on its argument.
        switch (widgetArrayList.get(index).getCategory()) {
            case "Calories": widgetOverlayLLDF.addView(createTextView(widgetArrayList.get(index).getCategory(), ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_calories_svg))); break;
            case "Steps": widgetOverlayLLDF.addView(createTextView(widgetArrayList.get(index).getCategory(), ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_steps_svg))); break;
            case "Screen Time": widgetOverlayLLDF.addView(createTextView("Digital Activity", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_screentime_svg))); break;
            case "Screen Time Summary": widgetOverlayLLDF.addView(createTextView("Digital Activity", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_screentime_svg))); break;
            case "App Usage": widgetOverlayLLDF.addView(createTextView("Digital Activity", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_appusage_svg))); break;
            case "App Usage Summary": widgetOverlayLLDF.addView(createTextView("Digital Activity", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_appusage_svg))); break;
            // A "Custom Counter" category is labelled "Thing Counter" in the dialog.
            case "Custom Counter": widgetOverlayLLDF.addView(createTextView("Thing Counter", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_counter_svg))); break;
            case "Heart Rate": widgetOverlayLLDF.addView(createTextView(widgetArrayList.get(index).getCategory(), ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_heartrate))); break;
            case "Weight": widgetOverlayLLDF.addView(createTextView(widgetArrayList.get(index).getCategory(), ContextCompat.getDrawable(c,R.drawable.ic_library_field_weight))); break;
            case "Speed": widgetOverlayLLDF.addView(createTextView(widgetArrayList.get(index).getCategory(), ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_speed_svg))); break;
            case "Routes": widgetOverlayLLDF.addView(createTextView("GPS", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_location_svg))); break;
            case "Location": widgetOverlayLLDF.addView(createTextView("GPS", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_location_svg))); break;
            case "Travel Mode": widgetOverlayLLDF.addView(createTextView("GPS", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_location_svg))); break;
            case "Sleep": widgetOverlayLLDF.addView(createTextView(widgetArrayList.get(index).getCategory(), ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_sleep))); break;
            case "Performance": widgetOverlayLLDF.addView(createTextView("Calories", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_calories_svg))); widgetOverlayLLDF.addView(createTextView("Steps", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_steps_svg)));break;
            case "Group Fitness": widgetOverlayLLDF.addView(createTextView(widgetArrayList.get(index).getCategory(), ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_calories_svg))); widgetOverlayLLDF.addView(createTextView("Steps", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_steps_svg)));break;
        }

        // Maps the table to one data-source row; several tables share the same source label, for
        // example Steps, Weight and Sleep all show "Health & Fitness".
        switch (widgetArrayList.get(index).getTable()) {
            case "Travel Mode": widgetOverlayLLDS.addView(createTextView("Location & Travel", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_routes_svg))); break;
            case "Routes": widgetOverlayLLDS.addView(createTextView("Location & Travel", ContextCompat.getDrawable(c,R.drawable.ic_library_type_field_routes_svg))); break;
            case "Location": widgetOverlayLLDS.addView(createTextView("Location & Travel", ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_gps_svg))); break;
            case "Heart Rate": widgetOverlayLLDS.addView(createTextView("Health & Fitness",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_health))); break;
            case "Weight": widgetOverlayLLDS.addView(createTextView("Health & Fitness",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_health))); break;
            case "Steps": widgetOverlayLLDS.addView(createTextView("Health & Fitness",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_health))); break;
            case "Calories": widgetOverlayLLDS.addView(createTextView("Health & Fitness",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_health))); break;
            case "Health": widgetOverlayLLDS.addView(createTextView("Health & Fitness",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_health))); break;
            case "Sleep": widgetOverlayLLDS.addView(createTextView("Health & Fitness",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_health))); break;
            case "Group Fitness": widgetOverlayLLDS.addView(createTextView("Health & Fitness",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_health))); break;
            case "Custom Counter": widgetOverlayLLDS.addView(createTextView("Notes & Journals",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_journal_svg))); break;
            case "Screen Time Summary": widgetOverlayLLDS.addView(createTextView("Smartphone Usage",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_phone_svg))); break;
            case "Screen Time": widgetOverlayLLDS.addView(createTextView("Smartphone Usage",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_phone_svg))); break;
            case "App Usage": widgetOverlayLLDS.addView(createTextView("Smartphone Usage",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_phone_svg))); break;
            case "App Usage Summary": widgetOverlayLLDS.addView(createTextView("Smartphone Usage",ContextCompat.getDrawable(c,R.drawable.ic_library_type_source_phone_svg))); break;
        }
        // Only the first tag found, checked in this order, is shown; a widget tagged both "Grouped
        // by Day" and "Grouped by Week" gets only the day row. The Nicknames row goes into the
        // chart-type container rather than the data-field one.
        if(widgetArrayList.get(index).getTags().contains("Grouped by Day")){widgetOverlayLLDF.addView(createTextView("Grouped by Day",ContextCompat.getDrawable(c,R.drawable.ic_library_group_day_svg_dark)));}
        else if(widgetArrayList.get(index).getTags().contains("Grouped by Timestamp")){widgetOverlayLLDF.addView(createTextView("Grouped by Timestamp",ContextCompat.getDrawable(c,R.drawable.ic_library_group_time_svg_dark)));}
        else if(widgetArrayList.get(index).getTags().contains("Grouped by Week")){widgetOverlayLLDF.addView(createTextView("Grouped by Week",ContextCompat.getDrawable(c,R.drawable.ic_library_group_week_svg_dark)));}
        else if(widgetArrayList.get(index).getTags().contains("Grouped by Month")){widgetOverlayLLDF.addView(createTextView("Grouped by Month",ContextCompat.getDrawable(c,R.drawable.ic_library_group_month_svg_dark)));}
        else if(widgetArrayList.get(index).getTags().contains("Grouped by Date Range")){widgetOverlayLLDF.addView(createTextView("Grouped by Date Range",ContextCompat.getDrawable(c,R.drawable.ic_library_group_daterange_svg_dark)));}
        else if(widgetArrayList.get(index).getTags().contains("Grouped by Nicknames")){widgetOverlayLLWT.addView(createTextView("Grouped by Nicknames",ContextCompat.getDrawable(c,R.drawable.ic_library_group_nicknames)));}
        else if(widgetArrayList.get(index).getTags().contains("Daily Summary")){widgetOverlayLLDF.addView(createTextView("Daily Summary",ContextCompat.getDrawable(c,R.drawable.ic_library_group_day_svg_dark)));}


        // "Line/Bar" adds two rows, Bar then Line; a Custom Counter type is shown as Bar.
        switch (widgetArrayList.get(index).getType()) {
            case "Line/Bar": widgetOverlayLLWT.addView(createTextView("Bar",ContextCompat.getDrawable(c,R.drawable.ic_library_type_chart_bar_svg_dark))); widgetOverlayLLWT.addView(createTextView("Line",ContextCompat.getDrawable(c,R.drawable.ic_library_type_chart_line_svg_dark)));  break;
            case "Line": widgetOverlayLLWT.addView(createTextView(widgetArrayList.get(index).getType(),ContextCompat.getDrawable(c,R.drawable.ic_library_type_chart_line_svg_dark))); break;
            case "Bar": widgetOverlayLLWT.addView(createTextView(widgetArrayList.get(index).getType(),ContextCompat.getDrawable(c,R.drawable.ic_library_type_chart_bar_svg_dark))); break;
            case "Indicator": widgetOverlayLLWT.addView(createTextView(widgetArrayList.get(index).getType(),ContextCompat.getDrawable(c,R.drawable.ic_library_type_chart_indicator_svg_dark))); break;
            case "Custom Counter": widgetOverlayLLWT.addView(createTextView("Bar",ContextCompat.getDrawable(c,R.drawable.ic_library_type_chart_bar_svg_dark))); break;
            case "Gauge": widgetOverlayLLWT.addView(createTextView(widgetArrayList.get(index).getType(),ContextCompat.getDrawable(c,R.drawable.ic_library_type_chart_gauge_svg_dark))); break;
            case "Map": widgetOverlayLLWT.addView(createTextView(widgetArrayList.get(index).getType(),ContextCompat.getDrawable(c,R.drawable.ic_library_type_chart_map_svg_dark))); break;
            case "Pie": widgetOverlayLLWT.addView(createTextView(widgetArrayList.get(index).getType(),ContextCompat.getDrawable(c,R.drawable.ic_library_type_chart_donut_svg_dark))); break;
        }

        // query for daily summary reminder
        if(widgetArrayList.get(index).getAlert()!=null) {
            // All whitespace is stripped so that a blank alert string leaves the alerts and
            // disclaimer section hidden.
            String Alert = widgetArrayList.get(index).getAlert().replaceAll("\\s+", "");
            if (!Alert.equals("")) {
                // Looks up the same view that LLAlertsAndDialog already holds.
                findViewById(R.id.LLAlertsAndDialog).setVisibility(View.VISIBLE);
                if(widgetArrayList.get(index).getAlert().contains("Daily Reminder")){
                    widgetOverlayLLAlerts.addView(createTextView("Daily Reminder",ContextCompat.getDrawable(c,R.drawable.ic_notification_important_24px)));
                }
                // Disclaimers are only checked inside the alert branch, so a widget with
                // disclaimers but no alert text shows none of them.
                if(widgetArrayList.get(index).getDisclaimers().contains("Requires 3rd party app")){
                    widgetOverlayLLDisclaimer.addView(createTextView("Requires 3rd party app",ContextCompat.getDrawable(c,R.drawable.ic_device_hub_24px)));
                }
                if(widgetArrayList.get(index).getDisclaimers().contains("Still in beta testing")){
                    widgetOverlayLLDisclaimer.addView(createTextView("Still in beta testing",ContextCompat.getDrawable(c,R.drawable.ic_error_red)));
                }
            }
        }

        // Both fields are reset on every onCreate; modifiedWidget starts as the catalogue entry
        // until a sync overlay hands back a different one.
        flag = false;
        modifiedWidget = widgetArrayList.get(index);

    }

    /**
     * Adds modifiedWidget to dashboard page 0 after routing on its table, then dismisses. A
     * Program returns early without dismissing, and tables not listed below add nothing but still
     * dismiss.
     */
    public void save() {
        // Programs are set up in their own activity
        if(modifiedWidget.getMetaType().equals("Program")){
            // Programs go to their own setup activity, identified by the widget name under the
            // "name" extra.
            Intent intent = new Intent(c, ProgramSetupActivity.class);
            intent.putExtra("name", modifiedWidget.getName());
            c.startActivity(intent);
            return;
        }else {
            // One WorkManager instance is shared by the enqueue calls in the branches below.
            WorkManager workManager = WorkManagerImpl.getInstance(c);
            switch (modifiedWidget.getTable()) {
                case "Screen Time":
                case "Screen Time Summary":
                    // Without digital-activity access, the sync overlay is shown and the widget is
                    // still added. The add runs straight after show returns, before that overlay
                    // is dismissed, so it uses modifiedWidget as it is at that moment.
                    if (!preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                        // Digital Activity is not checked
                        Toast.makeText(c, "Screen Time is not connected - please connect the data source or add data manually", Toast.LENGTH_SHORT).show();
                        displayOverlay(index);
                        dashboardPages.addWidgetToDashboard(0, modifiedWidget);
                    } else {
                        Toast.makeText(c, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                        com.crashlytics.android.Crashlytics.log(modifiedWidget.getTable() + " Added");

                        //register receiver for screen time
                        if (!ScreenTimeBroadcastReceiver.registerflag) {
                            final ScreenTimeBroadcastReceiver screenTimeBroadcastReceiver = new ScreenTimeBroadcastReceiver();
                            final IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                            Log.d("Settings-ScreenTime: ", "Registering Receiver");
                            c.getApplicationContext().registerReceiver(screenTimeBroadcastReceiver, intentFilter);
                        }
                        dashboardPages.addWidgetToDashboard(0, modifiedWidget);
                    }
                    break;
                case "Steps":
                case "Weight":
                case "Calories":
                case "Heart Rate":
                case "Sleep":
                case "Group Fitness":
                case "Health":
                    // Health tables depend on the FIT_ACCESS flag. When it is off and OAuth
                    // permission is missing, permission is requested instead of scheduling work.
                    if (!preferences.getBoolean(Constants.FIT_ACCESS, false)) {
                        // Google Fit is not checked
                        Toast.makeText(c, "Google Fit is not connected - please connect the data source or add data manually", Toast.LENGTH_SHORT).show();
                        displayOverlay(index);
                        if (!ConnectionsActivity.hasOAuthPermission(c)) {
                            ConnectionsActivity.requestOAuthPermission(a,c);
                        } else {
                            // SYNC_FREQUENCY defaults to true, which selects periodic sync; false
                            // runs a single one-time sync. Both use the unique name "FitWorker"
                            // with REPLACE, so any earlier Fit work is cancelled and replaced.
                            if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                workManager.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerPeriodic);
                            } else {
                                workManager.enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerOne);
                            }
                        }
                        dashboardPages.addWidgetToDashboard(0, modifiedWidget);
                    } else {
                        Toast.makeText(c, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                        com.crashlytics.android.Crashlytics.log(modifiedWidget.getTable() + " Added");
                        dashboardPages.addWidgetToDashboard(0, modifiedWidget);
                    }
                    break;
                case "Location":
                case "Travel Mode":
                case "Routes":
                    // Location work is enqueued without an OAuth check, under the unique name
                    // "LocationWorker" with REPLACE, and the widget is added whether or not access
                    // is granted.
                    if (!preferences.getBoolean(Constants.GPS_ACCSES, false)) {
                        // location flag is not checked
                        Toast.makeText(c, "Location is not connected - please connect the data source or add data manually", Toast.LENGTH_SHORT).show();
                        displayOverlay(index);
                        if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                            workManager.enqueueUniquePeriodicWork("LocationWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerPeriodic);
                        } else {
                            workManager.enqueueUniqueWork("LocationWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerOne);
                        }
                        dashboardPages.addWidgetToDashboard(0, modifiedWidget);
                    } else {
                        Toast.makeText(c, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                        com.crashlytics.android.Crashlytics.log(modifiedWidget.getTable() + " Added");
                        dashboardPages.addWidgetToDashboard(0, modifiedWidget);
                    }
                    break;
                case "App Usage Summary":
                case "App Usage":
                    // App usage schedules the same "FitWorker" unique work as the health tables,
                    // so enqueuing from either branch replaces the other's pending work.
                    if (!preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                        // Digital Activity is not checked
                        Toast.makeText(c, "App Usage is not connected - please connect the data source or add data manually", Toast.LENGTH_SHORT).show();
                        displayOverlay(index);
                        if (!ConnectionsActivity.hasOAuthPermission(c)) {
                            ConnectionsActivity.requestOAuthPermission(a, c);
                        } else {
                            if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                workManager.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerPeriodic);
                            } else {
                                workManager.enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerOne);
                            }
                        }
                        dashboardPages.addWidgetToDashboard(0, modifiedWidget);
                    } else {
                        Toast.makeText(c, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                        com.crashlytics.android.Crashlytics.log(modifiedWidget.getTable() + " Added");
                        dashboardPages.addWidgetToDashboard(0, modifiedWidget);
                    }
                    break;
                case "App Permission Report":
                case "Clean Google Activity":
                case "Email Breach":
                    // These tool tables need no data access, so they are added directly.
                    dashboardPages.addWidgetToDashboard(0, modifiedWidget);
                    Toast.makeText(c, "Tool Successfully Added", Toast.LENGTH_SHORT).show();

                    break;
                case "Custom Counter":
                    // starting Counter Activity to set up the widget
                    Intent intent = new Intent(c, CounterActivity.class);
                    intent.putExtra("index", index);
                    a.startActivity(intent);
                    a.finish();
                    break;
            }
        }
        dismiss();
    }

    /**
     * Builds one full-width row with the icon at the start edge and 40 pixels of padding before
     * the text. The theme is re-read on each call so the text colour matches the chosen layout.
     */
    public TextView createTextView(String type, Drawable icon) {
        TextView widgetTV = new TextView(c);
        widgetTV.setText(type);
        int theme;
        String  currentTheme = preferences.getString(Constants.APP_THEME, "Light");
        if(currentTheme.equals("Dark")) theme = ContextCompat.getColor(c, R.color.colorWidgetTextDark);
        else theme = ContextCompat.getColor(c, R.color.colorWidgetText);
        widgetTV.setTextColor(theme);
        widgetTV.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        widgetTV.setCompoundDrawablePadding(40);
        widgetTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return widgetTV;
    }

    /**
     * Opens the sync overlay for the given index at full width. The size is set after show so it
     * overrides the layout the window receives when shown. On dismissal, a non-null widget from
     * that overlay replaces modifiedWidget, which affects only later uses of it, not an add that
     * already ran.
     */
    public void displayOverlay(int index) {
        final WidgetSyncOverlay o = new WidgetSyncOverlay(a, index, c, true,false);
        o.show();
        o.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        o.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialoginterface) {
                Log.d(TAG, "Overlay Dismissed");
                Widget syncedWidget = o.modifiedWidget;
                if(syncedWidget != null) {
                    modifiedWidget = syncedWidget;
                }
            }
        });
    }

    /**
     * The index argument is not used; removal always uses this dialog's own index on dashboard
     * page 0.
     */
    public void displayRemovalOverlay(int index) {
        dashboardPages.removeWidgetFromDashboard(0,this.index);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Routes taps from the five buttons wired in onCreate.
        switch (view.getId()) {
            case R.id.widgetOverlayBtnBack:
                dismiss();
                break;
            case R.id.widgetOverlayBtnAdd:
                // A disabled Report or Program records interest instead of being added; an enabled
                // one goes to save.
                if((widgetArrayList.get(index).getMetaType().equals("Report") || widgetArrayList.get(index).getMetaType().equals("Program")) && !widgetArrayList.get(index).isEnabled()){
                    // register interest with the server
                    try{
                        String helperObj = widgetArrayList.get(index).getName();
                        // Sends the widget name to the server, then stores true under a preference
                        // key equal to that name. The catch covers exceptions thrown while
                        // starting the request, storing the flag or showing the message.
                        new HttpConnectionUtility.ServiceLogin().execute(helperObj);
                        editor.putBoolean(widgetArrayList.get(index).getName(), true).apply();
                        Message.message(a, "Thanks for the feedback");
                    }
                    catch (Exception e){
                        Message.message(a, "Error sending feedback");
                    }
                    dismiss();
                }else{
                    save();
                }
                break;
            case R.id.widgetOverlayBtnRemove:
                // displayRemovalOverlay already dismisses, so this second dismiss finds the dialog
                // closed.
                displayRemovalOverlay(index);
                dismiss();
                break;
            case R.id.btnWidgetOverlaySettings:
                displayOverlay(index);
                break;
            case R.id.btnWidgetOverlaySeeLess:
                // Toggles the scroll area between gone and visible and updates the button label to
                // match the new state.
                if(ScrollViewwidgetOverlay.getVisibility() == View.GONE){
                    ScrollViewwidgetOverlay.setVisibility(View.VISIBLE);
                    btnWidgetOverlaySeeLess.setText("Show Less");
                }else{
                    ScrollViewwidgetOverlay.setVisibility(View.GONE);
                    btnWidgetOverlaySeeLess.setText("Show More");
                }

                break;
        }
    }
}
