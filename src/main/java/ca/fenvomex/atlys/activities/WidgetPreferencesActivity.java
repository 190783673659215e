/*
 * Builds a settings screen for one dashboard widget, picked by the "Widget Index" extra from the
 * first dashboard page, and writes the edits back when the update button is clicked. onCreate
 * applies the saved theme, sets up the toolbar, drawer and navigation, and converts dp margins to
 * pixels. It then calls populateScrollView, which fills LLWidgetPreferences with sections chosen
 * from the widget's preference list, type, meta type and category. Data-source switches and
 * program rows act on WorkManager and SharedPreferences at once, and goal dialogs write through
 * RealmGoal at once. Chart type, y-axis and counter edits wait in selectedType, givenWidget and
 * colorValue until save either updates the counter through RealmCounter or writes the widget back
 * to page 0 of DashboardPages.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.dao.RealmGoal;
import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.dao.RealmProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;
import ca.fenvomex.atlys.worker.ProgramWorker;
import ca.fenvomex.atlys.worker.ScreenTimeBroadcastReceiver;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import top.defaults.colorpicker.ColorPickerPopup;

/**
 * Activity which is used to change widget settings for example chart type, in order to display a graph or an indicator
 */
public class WidgetPreferencesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag; in the shown code only the failure path of save writes a log line with it.
     */
    public String TAG="WidgetPreferencesActivity";
    /**
     * Encrypted preferences from PreferenceMethods, read for the theme, the crash-report flag, the
     * three data-source flags and the sync frequency; assigned first in onCreate because every
     * themed helper reads it.
     */
    public SharedPreferences preferences;
    /**
     * One editor shared by all the data-source switch listeners; each put is followed by apply,
     * which writes the flag asynchronously.
     */
    public SharedPreferences.Editor editor;
    public Toolbar mTopToolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Raw pixel size of the default display, filled in onCreate; width feeds the (width/2)-16
     * half-row widths, so a 1080 px wide screen gives 524 px per half.
     */
    public int width,height;
    public ActionBarDrawerToggle toggle;
    /**
     * Root container that receives every section; populateScrollView empties it before rebuilding,
     * and the onCreate error path replaces its contents with one message.
     */
    public LinearLayout LLWidgetPreferences;

    /**
     * Pixel equivalents of 24, 200, 48 and 4 dp, computed in onCreate before populateScrollView
     * runs because every create* helper uses them as margins or sizes; at density 2.0 they are 48,
     * 400, 96 and 8 px.
     */
    public int marginInDp24,marginInDp200,marginInDp48,marginInDp4;
    /**
     * Created in onCreate; supplies the widget being edited and receives it again in save through
     * updateWidgetFromDashboard.
     */
    public DashboardPages dashboardPages;
    /**
     * Position of the widget inside page 0, taken from the "Widget Index" extra; stays -1 when the
     * extra is absent.
     */
    public int index;
    /**
     * The widget under edit; the y-axis switch and save change this object directly, so nothing is
     * persisted until save writes it back.
     */
    public Widget givenWidget;
    /**
     * Chart type chosen in the Visualization spinner; null means no spinner was shown, and save
     * then leaves the widget's type and expanded chart unchanged.
     */
    public String selectedType=null;
    /**
     * Counter label from the "Label" extra; it prefills the Custom Counter field and is passed as
     * the first argument to RealmCounter.updateAndInsert next to the new label.
     */
    public String counterLabel;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //Get preferences and set theme
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();
        // The theme string selects the layout, and any value other than "Dark" (including the
        // "Light" default for a missing key) picks the light one; both layouts must hold the same
        // view ids because the lookups below use one set of ids.
        if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            setContentView(R.layout.activity_widget_preferences_dark);
        }
        else{
            setContentView(R.layout.activity_widget_preferences);
        }
        BottomNavigationView navView = findViewById(R.id.nav_view_bot_widget_preferences);
        NavView.populateBottomNav(getApplicationContext(), this, navView);
        //Create top toolbar
        mTopToolbar = findViewById(R.id.toolbarWidgetPreferences);
        drawerLayout = findViewById(R.id.activity_widget_preferences);

        //Add a Drawer layout to be able to open the navigation menu at any point of the app. It is basically a hamburger menu
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        // The toggle is registered as a drawer listener and then synced, so the hamburger
        // indicator matches whether the drawer starts open or closed.
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        //Add a back button so user can go back
        setSupportActionBar(mTopToolbar);
        // getSupportActionBar can return null, so all title and up-indicator setup sits behind
        // this check; the up arrow drawable follows the same theme test as the layout.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this,
                        R.drawable.ic_back_dark));
            }
            else{
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this,
                        R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Widget Settings");
        }
        // Routes the toolbar's navigation icon to onBackPressed, so tapping the arrow behaves like
        // the system back button.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        navigationView = findViewById(R.id.nav_view_widget_preferences);
        NavView.populateNav(getApplicationContext(), this, navigationView);
        //Enable and disable firebase crash report based on the set preferences
        if (preferences.getBoolean(Constants.CRASH_REPORT,false)){
            // Taken when CRASH_REPORT is true; a missing key reads as false and takes the else
            // branch, which turns analytics collection off each time the screen opens.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
        else{
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }

        LLWidgetPreferences = findViewById(R.id.LLWidgetPreferences);
        //Get the dimensions of the device screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the default display's size in raw pixels, not dp.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        // applyDimension turns dp into pixels using the screen density and the int cast drops the
        // fraction, so 4 dp at density 2.625 gives 10.5 and is stored as 10.
        marginInDp24 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        marginInDp200 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        marginInDp48 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        marginInDp4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        //Add dashboards
        dashboardPages= new DashboardPages(this);
        //Get the index passed on previous intent
        //Find the widget in given index and populate the screen based on that.
        try{
            // Defaults to -1 when the caller put no index in the intent.
            index=getIntent().getIntExtra("Widget Index",-1);
            counterLabel=getIntent().getStringExtra(("Label"));
            // The widget is always read from page 0 of the dashboards, whatever page the user
            // opened it from.
            givenWidget=dashboardPages.getDashboards().get(0).get(index);
            // populateScrollView catches its own exceptions, so the catch below only sees failures
            // from reading the extras or looking up the widget.
            populateScrollView();

        }catch (Exception e){
            // On a failed lookup the whole container is replaced with a single full-width error
            // line and no settings are shown.
            LLWidgetPreferences.removeAllViews();
            TextView textView = new TextView(this);
            textView.setText("Error retrieving widget");
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LLWidgetPreferences.addView(textView);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The feedback menu comes in a dark and a light variant chosen by the same theme test as
        // the layout.
        if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_dark, menu);
        }
        else{
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback, menu);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The drawer toggle gets the first look at the tap so the home icon opens the drawer; only
        // then are the feedback item and the default handling tried.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        if(id==R.id.navigation_feedback){
            // The feedback item opens HelpCenterActivity on the application context and reports
            // the event as handled.
            Intent intent = new Intent(getApplicationContext(), HelpCenterActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    //Change view of screen which depends on the given widget
    public void populateScrollView(){
        try{
            // Emptying the container first keeps sections from being added twice if this method
            // runs again.
            LLWidgetPreferences.removeAllViews();
            WorkManager workMan = WorkManager.getInstance(getApplicationContext());
            // Called before the static location, analytics and Fit work requests of
            // ConnectionsActivity are used below.
            ConnectionsActivity.initWorkers();
            ArrayList<String> contains = givenWidget.getPreferences();
            // The "Data Connections" header appears when at least one of the three data-source
            // constants is in the widget's preference list; each matching entry then adds its own
            // switch row.
            if (givenWidget.getPreferences().contains(Constants.GPS_ACCSES) || givenWidget.getPreferences().contains(Constants.DIGITAL_ACTIVITY_ACCESS) || givenWidget.getPreferences().contains(Constants.FIT_ACCESS)){
                LLWidgetPreferences.addView(createTitle("Data Connections"));
                LLWidgetPreferences.addView(createDiv());
            }
            // Each preference entry is compared with the three data-source constants; other
            // entries add nothing here, and a constant listed twice adds two switches.
            for (String pref:contains){
                if (pref.equals(Constants.GPS_ACCSES)){
                    // GPS switch row; its starting state, scheduling and listener all use the
                    // unique work name "LocationWorker" and the GPS_ACCSES flag.
                    Switch switchX = createSwitch("Device GPS");
                    //Make UI reflect work state
                    if (ConnectionsActivity.isWorkScheduled(getApplicationContext(),"LocationWorker") && preferences.getBoolean(Constants.GPS_ACCSES,false)){
                        // Shown as on only when LocationWorker work exists and the GPS flag is
                        // true; in that case coarse and fine location are requested again with
                        // request code 52.
                        switchX.setChecked(true);
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 52);
                    }
                    else{
                        switchX.setChecked(false);
                    }
                    //Schedule worker if not already scheduled
                    if (!ConnectionsActivity.isWorkScheduled(getApplicationContext(),"LocationWorker") && preferences.getBoolean(Constants.GPS_ACCSES,false)){
                        // This runs when the flag is on but no LocationWorker work was found,
                        // re-enqueuing it; SYNC_FREQUENCY true (also the default) selects the
                        // periodic request, false the one-time request, and REPLACE swaps out any
                        // older work of that name.
                        if (preferences.getBoolean(Constants.SYNC_FREQUENCY,true)){
                            workMan.enqueueUniquePeriodicWork("LocationWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerPeriodic);
                        }
                        else{
                            workMan.enqueueUniqueWork("LocationWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerOne);
                        }
                    }
                    //Enable or disable work
                    switchX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // The listener is attached after setChecked, so setting the starting
                            // state above does not fire it; only user toggles save the flag,
                            // request permissions and enqueue, or clear the flag and cancel.
                            if (isChecked) {
                                editor.putBoolean(Constants.GPS_ACCSES, true).apply();
                                ActivityCompat.requestPermissions(WidgetPreferencesActivity.this,new String[]
                                        {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},52);
                                if (preferences.getBoolean(Constants.SYNC_FREQUENCY,true)){
                                    workMan.enqueueUniquePeriodicWork("LocationWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerPeriodic);
                                }
                                else{
                                    workMan.enqueueUniqueWork("LocationWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerOne);
                                }
                            } else {
                                editor.putBoolean(Constants.GPS_ACCSES, false).apply();
                                if (ConnectionsActivity.isWorkScheduled(getApplicationContext(),"LocationWorker")){
                                    // Cancellation goes by the tag "LocationWorker", which is the
                                    // same string used as the unique work name when enqueuing.
                                    workMan.cancelAllWorkByTag("LocationWorker");

                                }
                            }
                        }
                    });
                    LinearLayout llTemp = createLinearLayout();
                    llTemp.addView(switchX);
                    LLWidgetPreferences.addView(llTemp);
                    LLWidgetPreferences.addView(createDiv());
                }
                if (pref.equals(Constants.DIGITAL_ACTIVITY_ACCESS)){
                    // Smartphone-usage switch row, driven by the "AnalyticsWorker" work name and
                    // the DIGITAL_ACTIVITY_ACCESS flag, built the same way as the GPS row.
                    Switch switchX2 = createSwitch("Smartphone Usage");
                    //Make UI reflect work state
                    if (ConnectionsActivity.isWorkScheduled(getApplicationContext(),"AnalyticsWorker") && preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS,false)){
                        // Shown as on only when AnalyticsWorker work exists and the usage flag is
                        // true; unlike the GPS and Fit rows, opening the screen requests no
                        // permission here.
                        switchX2.setChecked(true);
                    }
                    else{
                        switchX2.setChecked(false);
                    }
                    //Schedule worker if not already scheduled
                    if (!ConnectionsActivity.isWorkScheduled(getApplicationContext(),"AnalyticsWorker") && preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS,false)){
                        // Re-enqueues AnalyticsWorker when the flag is on but no work was found,
                        // periodic or one-time according to SYNC_FREQUENCY.
                        if (preferences.getBoolean(Constants.SYNC_FREQUENCY,true)){
                            workMan.enqueueUniquePeriodicWork("AnalyticsWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerPeriodic);
                        }
                        else{
                            workMan.enqueueUniqueWork("AnalyticsWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerOne);
                        }
                    }
                    //Enable or disable work
                    switchX2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Turning the switch on saves the flag, registers the screen receiver
                            // if needed, enqueues the worker and then opens the system settings
                            // page.
                            if (b) {
                                editor.putBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, true).apply();
                                // registerflag on ScreenTimeBroadcastReceiver decides whether a
                                // new receiver is registered, which keeps repeated toggles from
                                // registering one receiver per toggle.
                                if (!ScreenTimeBroadcastReceiver.registerflag) {
                                    ScreenTimeBroadcastReceiver receiver = new ScreenTimeBroadcastReceiver();
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                                    Log.d("Settings-ScreenTime: ","Registering Receiver");
                                    // The receiver listens for screen on and screen off and is
                                    // registered on the application context, so it stays
                                    // registered after this activity finishes.
                                    getApplicationContext().registerReceiver(receiver, intentFilter);
                                }
                                if (preferences.getBoolean(Constants.SYNC_FREQUENCY,true)){
                                    workMan.enqueueUniquePeriodicWork("AnalyticsWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerPeriodic);
                                }
                                else{
                                    workMan.enqueueUniqueWork("AnalyticsWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerOne);
                                }
                                // Opens the system Usage access settings page every time the
                                // switch is turned on, where the user grants usage-stats access to
                                // the app.
                                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                startActivity(intent);
                            } else {
                                editor.putBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false).apply();
                                if (ConnectionsActivity.isWorkScheduled(getApplicationContext(),"AnalyticsWorker")){
                                    // Turning off clears the flag and cancels by the
                                    // "AnalyticsWorker" tag if such work is found.
                                    workMan.cancelAllWorkByTag("AnalyticsWorker");

                                }
                            }
                        }
                    });
                    LinearLayout llTemp = createLinearLayout();
                    llTemp.addView(switchX2);
                    LLWidgetPreferences.addView(llTemp);
                    LLWidgetPreferences.addView(createDiv());
                }
                if (pref.equals(Constants.FIT_ACCESS)){
                    // Google Fit switch row, driven by the "FitWorker" work name and the
                    // FIT_ACCESS flag.
                    Switch switchX3 = createSwitch("Google Fit");
                    //Make UI reflect work state
                    if (ConnectionsActivity.isWorkScheduled(getApplicationContext(),"FitWorker") && preferences.getBoolean(Constants.FIT_ACCESS,false)){
                        // When Fit work exists and the flag is on, the OAuth permission request is
                        // made again each time the screen is built.
                        switchX3.setChecked(true);
                        ConnectionsActivity.requestOAuthPermission(this,getApplicationContext());
                    }
                    else{
                        switchX3.setChecked(false);
                    }
                    //Schedule worker if not already scheduled
                    if (!ConnectionsActivity.isWorkScheduled(getApplicationContext(),"FitWorker") && preferences.getBoolean(Constants.FIT_ACCESS,false)){
                        // Fit work is only enqueued once hasOAuthPermission reports true;
                        // otherwise the OAuth request is started and the worker stays unscheduled
                        // for now.
                        if (ConnectionsActivity.hasOAuthPermission(getApplicationContext())) {
                            if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                workMan.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerPeriodic);
                            } else {
                                workMan.enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerOne);
                            }
                        } else {
                            ConnectionsActivity.requestOAuthPermission(this, getApplicationContext());
                        }
                    }
                    //Enable or disable work
                    switchX3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                editor.putBoolean(Constants.FIT_ACCESS, true).apply();
                                // Same rule when the user turns the switch on: schedule with
                                // permission, otherwise ask for it and leave the flag saved as
                                // true.
                                if (ConnectionsActivity.hasOAuthPermission(getApplicationContext())) {
                                    if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                        workMan.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerPeriodic);
                                    } else {
                                        workMan.enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerOne);
                                    }
                                } else {
                                    // WidgetPreferencesActivity.this is needed because inside the
                                    // anonymous listener plain this refers to the listener, not
                                    // the activity.
                                    ConnectionsActivity.requestOAuthPermission(WidgetPreferencesActivity.this, getApplicationContext());
                                }
                            } else {
                                editor.putBoolean(Constants.FIT_ACCESS, false).apply();
                                if (ConnectionsActivity.isWorkScheduled(getApplicationContext(), "FitWorker")) {
                                    workMan.cancelAllWorkByTag("FitWorker");
                                }
                            }
                        }
                    });
                    LinearLayout llTemp = createLinearLayout();
                    llTemp.addView(switchX3);
                    LLWidgetPreferences.addView(llTemp);
                    LLWidgetPreferences.addView(createDiv());
                }
            }
            //if widget of type custom counter it is possible to change counter label and color
            if (givenWidget.getType().equals("Custom Counter")) {
                // Section shown only for the "Custom Counter" widget type: a label field followed
                // by a color picker.
                LLWidgetPreferences.addView(createTitle("Update Counter Information"));
                LLWidgetPreferences.addView(createDiv());
                // The EditText gets the id R.string.insert1 and save finds it again by that same
                // id; counterLabel is used both as the hint and as the starting text.
                LLWidgetPreferences.addView(createField(R.string.insert1,"Enter new label",this.counterLabel));
                LLWidgetPreferences.addView(createDiv());
                LLWidgetPreferences.addView(createTitle("Customize Color"));
                LLWidgetPreferences.addView(createDiv());
                // Color button; after a pick it shows the chosen color as its background and its
                // hex value as its text.
                Button button=createButton("Choose Color");

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is built from the application context and shown anchored to
                        // the button on each click, so each click creates a new popup.
                        ColorPickerPopup.Builder colorpicker=new ColorPickerPopup.Builder(getApplicationContext());
                        // Fixed starting color for the picker, independent of the counter's
                        // current color.
                        colorpicker.initialColor(2133933203);
                        colorpicker.enableBrightness(true);
                        // Alpha can be picked in the popup, but only the RGB part reaches
                        // colorValue below.
                        colorpicker.enableAlpha(true);
                        colorpicker.okTitle("Save");
                        colorpicker.cancelTitle("Cancel");
                        colorpicker.showIndicator(true);
                        colorpicker.showValue(false);
                        ColorPickerPopup colorPicker = colorpicker.build();
                        colorPicker.show(button,new ColorPickerPopup.ColorPickerObserver(){
                            @Override
                            public void onColorPicked(int color){
                                // The button shows the full ARGB value from toHexString, while
                                // colorValue masks off alpha; a pick of 0x80FF8800 shows
                                // "80ff8800" and stores "#FF8800".
                                button.setBackgroundColor(color);
                                button.setText(Integer.toHexString(color));
                                // If the user never picks a color, colorValue stays null and save
                                // passes null to updateAndInsert.
                                colorValue=String.format("#%06X",(0xFFFFFF&color));
                            }
                        });
                    }
                });
                LLWidgetPreferences.addView(button);
                LLWidgetPreferences.addView(createDiv());
            }
            //if widget is not a scorecard chart it is possible to change the chart type
            if (givenWidget.getType().equals("Line") || givenWidget.getType().equals("Bar") || givenWidget.getType().equals("Indicator")){
                // Chart-type section shown for Line, Bar and Indicator widgets: a themed row with
                // a "Chart Type" label and a spinner.
                LLWidgetPreferences.addView(createTitle("Visualization"));
                LLWidgetPreferences.addView(createDiv());
                LinearLayout llSetting = new LinearLayout(this);
                // Row height is a raw 150 px rather than dp, so it looks shorter on dense screens.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                llSetting.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams.setMargins(0, 4, 0, 4);
                llSetting.setLayoutParams(layoutParams);
                ArrayList<String> typeVisual = new ArrayList<>();
                typeVisual.add("Line");
                typeVisual.add("Bar");
                typeVisual.add("Indicator");
                Spinner spinner = createSpinner(typeVisual);
                if (givenWidget.getType().equals("Gauge")){
                    selectedType=givenWidget.getExpandedChart();
                }
                else{
                    // selectedType starts as the widget's current type, so save rewrites the same
                    // type when the user changes nothing.
                    selectedType=givenWidget.getType();
                }
                // A null type falls back to "Line", which maps to position 0.
                if (selectedType==null){
                    selectedType="Line";
                }
                // Maps the current type to its spinner position; an unknown string also selects
                // position 0.
                switch (selectedType){
                    case "Line":
                        spinner.setSelection(0);
                        break;
                    case "Bar":
                        spinner.setSelection(1);
                        break;
                    case "Indicator":
                        spinner.setSelection(2);
                        break;
                    default:
                        spinner.setSelection(0);
                }
                // Each selection stores the item's text in selectedType; save applies it later, so
                // a change is lost if the screen is left without clicking update.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedType=spinner.getSelectedItem().toString();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                TextView textView = new TextView(this);
                // Label width is half the screen minus 16 px, e.g. 524 px on a 1080 px screen,
                // with a 48 dp start margin.
                LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams((width/2)-16, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(marginInDp48,4,0,4);
                textView.setLayoutParams(lp);
                textView.setText("Chart Type");
                textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(textView.getTypeface());
                // Label text color and row background follow the theme, as in the other themed
                // rows.
                if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
                    textView.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                    llSetting.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackgroundDark));
                }
                else{
                    textView.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                    llSetting.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackground));
                }
                llSetting.addView(textView);
                llSetting.addView(spinner);
                LLWidgetPreferences.addView(llSetting);
                LLWidgetPreferences.addView(createDiv());
            }
            //Add a switch in order to format y-axis
            if (givenWidget.getType().equals("Line") || givenWidget.getType().equals("Bar") || givenWidget.getType().equals("Indicator") || givenWidget.getType().equals("Gauge")){
                // Y-axis switch for Line, Bar, Indicator and Gauge widgets, starting from the
                // widget's current setting.
                Switch switchXAxis = createSwitch("Y-Axis starts at zero");
                if (givenWidget.isyAxisStartsAtZero()){
                    switchXAxis.setChecked(true);
                }
                else{
                    switchXAxis.setChecked(false);
                }
                // The listener is attached after the initial setChecked, so only user toggles
                // reach it.
                switchXAxis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Changes only the in-memory widget; the value is stored when save calls
                        // updateWidgetFromDashboard.
                        givenWidget.setyAxisStartsAtZero(b);
                    }
                });
                LinearLayout llTemp = createLinearLayout();
                llTemp.addView(switchXAxis);
                LLWidgetPreferences.addView(llTemp);
                LLWidgetPreferences.addView(createDiv());
            }
            //If program generate a view with details about programs
            if (givenWidget.getMetaType().equals("Program")){
                // Widgets whose meta type is "Program" get one row per stored program plus a
                // button that cancels all work.
                LLWidgetPreferences.addView(createProgramDetailsEntry());
                LLWidgetPreferences.addView(createDiv());
            }
            //If performance widget user can choose different goals
            if (givenWidget.getCategory().equals("Performance")){
                // Goal section for widgets in the "Performance" category, with editable step,
                // calorie and distance targets.
                LLWidgetPreferences.addView(createTitle("Choose what you want to track"));
                LLWidgetPreferences.addView(createDiv());
                // Kept in a field so the dialog listeners created below can write goals through it
                // after this method returns.
                realmGoal = new RealmGoal(this);
                // User preferences from Realm, read for the distance unit used when showing and
                // saving the distance goal.
                DomainPreferences pref=new RealmPreferences(this).getPreferences();
                // Each goal is read with a second argument of 3600, 10000 or 5 for calories, steps
                // and distance.
                double cal=realmGoal.getGoal(Constants.CALORIE_GOAL,3600).getGoal();
                double stp=realmGoal.getGoal(Constants.STEP_GOAL,10000).getGoal();
                double dis=realmGoal.getGoal(Constants.DISTANCE_GOAL,5).getGoal();
                String distanceUnit="";
                // Only "Miles" gives the suffix "miles"; "Kilometers" and any other value give
                // "km".
                switch (pref.getDistance()){
                    case "Kilometers":
                        distanceUnit="km";
                        break;
                    case "Miles":
                        distanceUnit="miles";
                        break;
                    default:
                        distanceUnit="km";

                }
                // Ids R.string.insert4, insert5 and insert6 are set on the value TextViews so the
                // OK handlers can find and update them; a double goal of 10000 is shown as
                // "10000.0steps".
                LinearLayout linearLayoutSteps=createButtonField(R.string.insert4,"Steps",stp+"steps");
                LinearLayout linearLayoutCalories=createButtonField(R.string.insert5,"Calories",cal+" kcal");
                // The stored distance is converted into the preferred unit before display, and the
                // unit suffix is appended with no space.
                LinearLayout linearLayoutDistance=createButtonField(R.string.insert6,"Walk Distance", RealmPreferences.originalDistanceToPreference(pref,dis)+distanceUnit);
                // Copied into a local that never changes so the anonymous distance listener may
                // capture it.
                String finalDistanceUnit = distanceUnit;
                linearLayoutSteps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog uses the AlertDialogCustom style through a
                        // ContextThemeWrapper; the EditText text colors are the light-theme ones
                        // whatever the app theme.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WidgetPreferencesActivity.this, R.style.AlertDialogCustom));
                        alertDialogBuilder.setTitle("Enter Target For Steps");
                        EditText et=new EditText(WidgetPreferencesActivity.this);
                        et.setTextColor(ContextCompat.getColor(WidgetPreferencesActivity.this,R.color.colorTxtMain));
                        et.setHintTextColor(ContextCompat.getColor(WidgetPreferencesActivity.this,R.color.colorTxtMain));
                        // Number input shows a digit keyboard and accepts whole numbers only, with
                        // no sign or decimal point.
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                        alertDialogBuilder.setView(et);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Whitespace is stripped before the empty check, so "  "
                                    // counts as empty; a toast is shown and nothing is saved.
                                    if (et.getText()==null || et.getText().toString().replaceAll("\\s+", "").equals("")){
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Please enter a value",
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Integer.valueOf throws for digits beyond the int range, e.g.
                                    // "2147483648", and the catch shows "Unable to insert given
                                    // value" instead.
                                    int num = Integer.valueOf(et.getText().toString());
                                    // The step goal is written at once; the label on screen is
                                    // then refreshed by looking up the id R.string.insert4.
                                    realmGoal.updateGoal(Constants.STEP_GOAL, num);
                                    ((TextView)findViewById(R.string.insert4)).setText(Integer.toString(num) + " steps");
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Message.message(WidgetPreferencesActivity.this,"Unable to insert given value");
                                }
                            }
                        };
                        alertDialogBuilder.setPositiveButton("OK", dialogClickListener);
                        DialogInterface.OnClickListener cancelListener=new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel closes the dialog without saving.
                                dialog.cancel();
                            }
                        };
                        alertDialogBuilder.setNegativeButton("Cancel", cancelListener);
                        alertDialogBuilder.show();
                    }
                });
                linearLayoutCalories.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WidgetPreferencesActivity.this, R.style.AlertDialogCustom));
                        // Calorie dialog built the same way; a valid entry is stored under
                        // CALORIE_GOAL and the label text is rewritten.
                        alertDialogBuilder.setTitle("Enter Target For Calories");
                        EditText et=new EditText(WidgetPreferencesActivity.this);
                        et.setHintTextColor(ContextCompat.getColor(WidgetPreferencesActivity.this,R.color.colorTxtMain));
                        et.setTextColor(ContextCompat.getColor(WidgetPreferencesActivity.this,R.color.colorTxtMain));
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                        alertDialogBuilder.setView(et);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Same empty and whitespace check as the steps dialog.
                                    if (et.getText()==null || et.getText().toString().replaceAll("\\s+", "").equals("")){
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Please enter a value",
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Overflowing input throws here and is reported by the catch
                                    // below.
                                    int num = Integer.valueOf(et.getText().toString());
                                    // After this write the label reads "N calories", while the row
                                    // was first built with the suffix " kcal".
                                    realmGoal.updateGoal(Constants.CALORIE_GOAL, num);
                                    ((TextView)findViewById(R.string.insert5)).setText(Integer.toString(num) + " calories");
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Message.message(WidgetPreferencesActivity.this,"Unable to insert given value");
                                }
                            }
                        };
                        alertDialogBuilder.setPositiveButton("OK", dialogClickListener);
                        DialogInterface.OnClickListener cancelListener=new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        };
                        alertDialogBuilder.setNegativeButton("Cancel", cancelListener);
                        alertDialogBuilder.show();
                    }
                });
                linearLayoutDistance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WidgetPreferencesActivity.this, R.style.AlertDialogCustom));
                        // Distance dialog: the user types a whole number in the preferred unit.
                        alertDialogBuilder.setTitle("Enter Target For Distance");
                        EditText et=new EditText(WidgetPreferencesActivity.this);
                        et.setTextColor(ContextCompat.getColor(WidgetPreferencesActivity.this,R.color.colorTxtMain));
                        et.setHintTextColor(ContextCompat.getColor(WidgetPreferencesActivity.this,R.color.colorTxtMain));
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                        alertDialogBuilder.setView(et);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Same empty and whitespace check as the other dialogs.
                                    if (et.getText()==null || et.getText().toString().replaceAll("\\s+", "").equals("")){
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Please enter a value",
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    int num = Integer.valueOf(et.getText().toString());
                                    // The entered number is converted back to the stored unit and
                                    // then cast to int, so any fraction from the conversion is
                                    // dropped before updateGoal.
                                    realmGoal.updateGoal(Constants.DISTANCE_GOAL, (int) RealmPreferences.preferenceToOriginalDistance(pref,num));
                                    ((TextView)findViewById(R.string.insert6)).setText(Integer.toString(num) + finalDistanceUnit);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Message.message(WidgetPreferencesActivity.this,"Unable to insert given value");
                                }
                            }
                        };
                        alertDialogBuilder.setPositiveButton("OK", dialogClickListener);
                        DialogInterface.OnClickListener cancelListener=new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        };
                        alertDialogBuilder.setNegativeButton("Cancel", cancelListener);
                        alertDialogBuilder.show();
                    }
                });
                // Rows are added as calories, steps, distance, which differs from the order they
                // were built in.
                LLWidgetPreferences.addView(linearLayoutCalories);
                LLWidgetPreferences.addView(createDiv());
                LLWidgetPreferences.addView(linearLayoutSteps);
                LLWidgetPreferences.addView(createDiv());
                LLWidgetPreferences.addView(linearLayoutDistance);
                LLWidgetPreferences.addView(createDiv());
            }

        }catch (Exception e){
            // An exception stops the build at that point; sections already added stay on screen
            // and only the stack trace is printed.
            e.printStackTrace();
        }

    }
    /**
     * Set by the Performance section of populateScrollView and null before that.
     */
    public RealmGoal realmGoal;
    /**
     * "#RRGGBB" string from the color picker, used by save for Custom Counter widgets; null until
     * a color is picked.
     */
    public String colorValue;
    //View in order to display program meta data
    public LinearLayout createProgramDetailsEntry(){
        // Vertical container returned to populateScrollView, holding one row per program followed
        // by the cancel-all button.
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams.setMargins(0, 0, 0, 0);
        linearLayout.setLayoutParams(layoutParams);
        // Programs are loaded for the widget's name through RealmProgramMetaData.
        RealmProgramMetaData realmProgramMetaData = new RealmProgramMetaData(this);
        //Get all programs from database
        ArrayList<DomainProgramMetaData> programs = realmProgramMetaData.getProgramAll(givenWidget.getName());
        //For each program create view
        for (int i=0;i<programs.size();i++){
            // Each program row is a 250 px horizontal strip holding the details text, a SYNC
            // action and a Cancel action.
            LinearLayout linearLayoutH = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParamsH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 250);
            linearLayoutH.setOrientation(LinearLayout.HORIZONTAL);
            layoutParamsH.setMargins(0, 0, 0, 0);
            linearLayoutH.setLayoutParams(layoutParamsH);
            //Create a text view that populates all information about program
            TextView tvProgDetails = new TextView(this);
            LinearLayout.LayoutParams layoutParamsTvProg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 250);
            // Weight 1 lets the details text take the width left over after SYNC and Cancel.
            layoutParamsTvProg.weight=1;
            layoutParamsTvProg.setMargins(0, 0, 0, 0);
            tvProgDetails.setLayoutParams(layoutParamsTvProg);
            // Fixed at five lines, one for each field in the text below.
            tvProgDetails.setMinLines(5);
            tvProgDetails.setMaxLines(5);
            StringBuilder nestedFields = new StringBuilder();
            //Get nicknames
            for (int j=0;j<programs.get(i).getNicknames().size();j++){
                // Nicknames are joined with commas and no trailing comma: ["a","b","c"] gives
                // "a,b,c", and an empty list gives "".
                nestedFields.append(programs.get(i).getNicknames().get(j));
                if (j<programs.get(i).getNicknames().size()-1){
                    nestedFields.append(",");
                }
            }
            // The scheduled check uses the unique work name "ProgramWorker" plus the room id, e.g.
            // room 42 gives "ProgramWorker42".
            tvProgDetails.setText(
                    "Your Nickname: "+programs.get(i).getUser()+
                            "\nFriend's Nickname: "+nestedFields+
                            "\nLast Send Date: "+programs.get(i).getSendDate()+
                            "\nLast Receive Date: "+programs.get(i).getReceiveDate()+
                            "\nWorker Scheduled: "+Boolean.toString(ConnectionsActivity.isWorkScheduled(getApplicationContext(),new StringBuilder().append("ProgramWorker").append(programs.get(i).getRoomID()).toString()))
            );
            // Uniform auto-size shrinks the text between 1 and 24 dp in 1 dp steps so the five
            // lines fit the 250 px row.
            tvProgDetails.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            tvProgDetails.setAutoSizeTextTypeUniformWithConfiguration(1, 24, 1, TypedValue.COMPLEX_UNIT_DIP);
            tvProgDetails.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            tvProgDetails.setGravity(Gravity.CENTER);

            //Create sync button
            TextView tvSync = new TextView(this);
            LinearLayout.LayoutParams layoutParamsTvSync = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 150);
            layoutParamsTvSync.setMargins(14, 0, 14, 0);
            layoutParamsTvSync.gravity=Gravity.CENTER;
            tvSync.setLayoutParams(layoutParamsTvSync);
            tvSync.setText("SYNC");
            tvSync.setGravity(Gravity.CENTER);
            tvSync.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            // The loop index is copied into a final local so the click listeners can use it.
            final int finalI=i;
            //Reschedule periodic work
            tvSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        //Build input data
                        String roomID=programs.get(finalI).getRoomID();
                        // The room id goes to ProgramWorker as input data under the key "roomID".
                        Map<String, Object> input = new HashMap<>();
                        input.put("roomID", roomID);
                        Data inputData = new Data.Builder().putAll(input).build();
                        //Enqueue a new work to run
                        WorkRequest.Builder syncBuilder = new PeriodicWorkRequest.Builder(ProgramWorker.class,1, TimeUnit.DAYS).addTag("ProgramWorker"+roomID);
                        // The same tag and unique name, "ProgramWorker" plus the room id, are what
                        // the Cancel action and the scheduled check look for.
                        syncBuilder.setInputData(inputData);
                        // The cast is needed because syncBuilder is declared as the general
                        // WorkRequest.Builder type.
                        PeriodicWorkRequest syncWorker = ((PeriodicWorkRequest.Builder) syncBuilder).build();
                        //Get work manager
                        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
                        // REPLACE cancels any existing work with this name and starts a new daily
                        // period.
                        workManager.enqueueUniquePeriodicWork("ProgramWorker"+roomID, ExistingPeriodicWorkPolicy.REPLACE, syncWorker);
                        // The activity finishes and restarts with its own intent, with transitions
                        // suppressed, so the rebuilt screen shows the new "Worker Scheduled"
                        // state.
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            //Create button for work cancellation
            TextView tvCancel = new TextView(this);
            LinearLayout.LayoutParams layoutParamsTvCancel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 150);
            layoutParamsTvCancel.setMargins(0, 0, 4, 0);
            layoutParamsTvCancel.gravity=Gravity.CENTER;
            tvCancel.setLayoutParams(layoutParamsTvCancel);
            tvCancel.setText("Cancel");
            tvCancel.setGravity(Gravity.CENTER);
            tvCancel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            //Cancel ongoing work
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Cancel reads the room id of the row that was tapped through finalI.
                        String roomID=programs.get(finalI).getRoomID();
                        Map<String, Object> input = new HashMap<>();
                        input.put("roomID", roomID);
                        //Create input data that will be used to run work
                        Data inputData = new Data.Builder().putAll(input).build();
                        //Create periodic work
                        WorkRequest.Builder syncBuilder = new PeriodicWorkRequest.Builder(ProgramWorker.class,1, TimeUnit.DAYS).addTag("ProgramWorker"+roomID);
                        syncBuilder.setInputData(inputData);
                        PeriodicWorkRequest syncWorker = ((PeriodicWorkRequest.Builder) syncBuilder).build();
                        //Get work manager
                        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
                        // Cancels by the tag set when the work was enqueued, but only if work with
                        // that name is found.
                        if (ConnectionsActivity.isWorkScheduled(getApplicationContext(),"ProgramWorker"+roomID)){
                            workManager.cancelAllWorkByTag("ProgramWorker"+roomID);
                        }
                        // Restarts the screen the same way as SYNC so the row status updates.
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            //Set colors based on theme
            if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
                // Text colors and row background follow the theme; the three views themselves stay
                // transparent so the row color shows through.
                tvProgDetails.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                tvSync.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                tvCancel.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                linearLayoutH.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackgroundDark));
            }
            else{
                tvProgDetails.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                tvSync.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                tvCancel.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                linearLayoutH.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackground));
            }
            tvProgDetails.setBackgroundColor(ContextCompat.getColor(this,R.color.colorTrans));
            tvSync.setBackgroundColor(ContextCompat.getColor(this,R.color.colorTrans));
            tvCancel.setBackgroundColor(ContextCompat.getColor(this,R.color.colorTrans));
            //Add views to linear layout
            linearLayoutH.addView(tvProgDetails);
            linearLayoutH.addView(tvSync);
            linearLayoutH.addView(tvCancel);
            linearLayout.addView(linearLayoutH);
        }
        //Create button for work cancellation
        Button btnAll = createButton("Cancel All Work");
        // Cancel-all button placed after every program row.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Delete all work
                WorkManager workManager = WorkManager.getInstance(getApplicationContext());
                // cancelAllWork cancels every unfinished WorkManager request of the app, including
                // the location, usage and Fit workers, not only program work.
                workManager.cancelAllWork();
                // Databases are refreshed through ConnectionsActivity before the screen restarts
                // with its own intent.
                ConnectionsActivity.refreshDatabases(WidgetPreferencesActivity.this);
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);

            }
        });
        linearLayout.addView(btnAll);
        return linearLayout;
    }

    //Creates a label to mark a section
    public LinearLayout createTitle(String title){
        // Section heading: a full-width wrapper with 24 dp side and 4 dp vertical margins around a
        // start-aligned label.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(marginInDp24,marginInDp4,marginInDp24,marginInDp4);
        linearLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(this);
        textView.setText(title);
        LinearLayout.LayoutParams layoutParamsT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsT.gravity = Gravity.START;
        textView.setLayoutParams(layoutParamsT);
        // Heading color is colorBtn in both themes, and setTextSize(12) is in sp.
        textView.setTextColor(ContextCompat.getColor(this,R.color.colorBtn));
        textView.setTextSize(12);
        textView.setTypeface(textView.getTypeface());
        linearLayout.addView(textView);
        return linearLayout;
    }
    //Create separator
    public View createDiv(){
        //Create a separator to divide different categories
        View viewDiv = new View(getApplicationContext());
        // Spacer 15 raw pixels tall with a transparent background, so it leaves a gap rather than
        // drawing a line.
        LinearLayout.LayoutParams layoutParamsDiv = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                15
        );
        viewDiv.setLayoutParams(layoutParamsDiv);
        viewDiv.setBackgroundColor(ContextCompat.getColor(this,R.color.colorTrans));
        return viewDiv;
    }


    //Create a linear layout in order to add a nested element
    public LinearLayout createLinearLayout(){
        // Full-width vertical wrapper with the theme's row background; switch rows are placed in
        // it.
        LinearLayout llTemp = new LinearLayout(this);
        llTemp.setOrientation(LinearLayout.VERTICAL);
        llTemp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            llTemp.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackgroundDark));
        }
        else{
            llTemp.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackground));
        }
        return llTemp;
    }
    //Custom switch view
    public Switch createSwitch(String text){
        Switch switchX = new Switch(this);
        // Switch rows are a raw 150 px tall, with 48 dp start, 24 dp end and 4 dp vertical
        // margins.
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
        lp.setMargins(marginInDp48,marginInDp4,marginInDp24,marginInDp4);
        switchX.setLayoutParams(lp);
        switchX.setText(text);
        switchX.setTypeface(switchX.getTypeface());
        if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            switchX.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
            // The card background drawable and text color follow the theme.
            switchX.setBackground(getDrawable(R.drawable.card_datasets_dark));
        }
        else{
            switchX.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
            switchX.setBackground(getDrawable(R.drawable.card_datasets));
        }
        return switchX;
    }
    public Spinner createSpinner(ArrayList<String> strings){
        // Spinner sized to half the screen minus 16 px with weight 1, so it shares a row with a
        // label of the same width.
        Spinner spinner = new Spinner(this);
        LinearLayout.LayoutParams lparam= new LinearLayout.LayoutParams((width/2)-16, 150);
        lparam.setMargins(0,marginInDp4,0,marginInDp4);
        lparam.weight=1;
        lparam.gravity = Gravity.CENTER;
        spinner.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        spinner.setLayoutParams(lparam);
        // The list is copied into an array, and its order becomes the spinner positions.
        String[] options = strings.toArray(new String[0]);
        ArrayAdapter<String> ad;
        if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            // The closed-spinner row layout follows the theme, while the drop-down always uses the
            // platform's simple drop-down item.
            ad =new ArrayAdapter<>(
                    getApplicationContext(),
                    R.layout.spinner_item_main_dark,
                    options);
        }
        else{
            ad =new ArrayAdapter<>(
                    getApplicationContext(),
                    R.layout.spinner_item_main,
                    options);
        }

        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(ad);
        return spinner;
    }
    public Button createButton(String text){
        // Centered button 200 dp wide with 4 dp vertical margins.
        Button button = new Button(this);
        LinearLayout.LayoutParams lparam= new LinearLayout.LayoutParams(marginInDp200, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.gravity = Gravity.CENTER;
        lparam.setMargins(0, marginInDp4, 0, marginInDp4);
        button.setText(text);
        button.setLayoutParams(lparam);
        button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        button.setBackground(getDrawable(R.drawable.default_button));
        // Text color is the dark-theme text color on the default_button background in both themes.
        button.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
        return button;
    }
    public LinearLayout createButtonField(int id,String hint,String value){
        try{
            // Null hint or value becomes "" so setText below never receives null.
            if (hint==null){
                hint="";
            }
            if (value==null){
                value="";
            }
            //Create linear layout in order to put widget in the center
            LinearLayout llTemp = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
            llTemp.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams.setMargins(0, 0, 0, 0);
            llTemp.setLayoutParams(layoutParams);
            //Create text view
            TextView textView = new TextView(this);
            // The left label takes half the row with weight 1 and a 48 dp start margin.
            LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams((width/2)-16, 150);
            lp.weight=1;
            lp.gravity = Gravity.CENTER;
            lp.setMargins(marginInDp48,0,0,0);
            textView.setLayoutParams(lp);
            textView.setText(hint);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            textView.setTypeface(textView.getTypeface());
            textView.setGravity(Gravity.CENTER);
            TextView textView2 = new TextView(this);
            // The value view carries the caller's id so later code can find it with findViewById
            // and rewrite its text.
            textView2.setId(id);
            LinearLayout.LayoutParams lp2= new LinearLayout.LayoutParams((width/2)-16, 150);
            lp2.setMargins(0,0,marginInDp24,0);
            lp2.weight=1;
            lp2.gravity = Gravity.CENTER;
            textView2.setLayoutParams(lp2);
            textView2.setText(value);
            textView2.setGravity(Gravity.CENTER);
            textView2.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            // An edit icon is drawn at the end of the value, spaced 24 dp from the text.
            textView2.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null, ContextCompat.getDrawable(this,R.drawable.ic_edit_settings),null);
            textView2.setCompoundDrawablePadding(marginInDp24);
            if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
                textView.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                textView2.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                llTemp.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackgroundDark));
            }
            else{
                textView.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                textView2.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                llTemp.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackground));
            }
            textView.setBackgroundColor(ContextCompat.getColor(this,R.color.colorTrans));
            textView2.setBackgroundColor(ContextCompat.getColor(this,R.color.colorTrans));

            llTemp.addView(textView);
            llTemp.addView(textView2);
            return llTemp;
        }catch (Exception e){
            e.printStackTrace();
            // Returns null on any failure, and the caller adds the result to the layout as it is.
            return null;
        }
    }
    //Create a linear layout with a centered text and a input
    public LinearLayout createField(int id,String hint,String value){
        // Same layout as createButtonField, but the right side is an editable EditText instead of
        // a TextView.
        try{
            if (hint==null){
                hint="";
            }
            if (value==null){
                value="";
            }
            //Create linear layout in order to put widget in the center
            LinearLayout llTemp = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
            llTemp.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams.setMargins(0, 0, 0, 0);
            llTemp.setLayoutParams(layoutParams);
            //Create text view
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams((width/2)-16, 150);
            lp.weight=1;
            lp.setMargins(marginInDp48,0,0,0);
            textView.setLayoutParams(lp);
            textView.setText(hint);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            textView.setTypeface(textView.getTypeface());
            textView.setGravity(Gravity.CENTER);
            EditText editText = new EditText(this);
            LinearLayout.LayoutParams lp2= new LinearLayout.LayoutParams((width/2)-16, 150);
            lp2.setMargins(0,0,marginInDp24,0);
            lp2.weight=1;
            editText.setLayoutParams(lp2);
            // The id lets save find this EditText later; for Custom Counter it is
            // R.string.insert1.
            editText.setId(id);
            // The value is always shown as the hint and, for Custom Counter widgets, also placed
            // as the starting text.
            editText.setHint(value);
            if (givenWidget.getType().equals("Custom Counter")){
                editText.setText(value);
            }
            editText.setGravity(Gravity.CENTER);
            editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null, ContextCompat.getDrawable(this,R.drawable.ic_edit_settings),null);
            editText.setCompoundDrawablePadding(marginInDp24);
            if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
                textView.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                editText.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                editText.setHintTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                llTemp.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackgroundDark));
            }
            else{
                textView.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                editText.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                editText.setHintTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                llTemp.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBtnBackground));
            }
            textView.setBackgroundColor(ContextCompat.getColor(this,R.color.colorTrans));
            editText.setBackgroundColor(ContextCompat.getColor(this,R.color.colorTrans));

            llTemp.addView(textView);
            llTemp.addView(editText);
            return llTemp;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the update button's id is handled: save runs, then result code 71 is set and the
        // activity finishes, even when save returned early or showed a failure toast.
        switch (view.getId()){
            case R.id.btnWidgetPreferencesUpdate:
                save();
                setResult(71,new Intent());
                finish();
                break;
        }
    }

    //Save changes
    public void save(){
        // A null selectedType means no spinner was shown, so neither the type nor the expanded
        // chart is touched.
        if (selectedType!=null){
            // For a Gauge the chosen type goes to the expanded chart and the Gauge type stays; any
            // other widget takes it as its own type.
            if (givenWidget.getType().equals("Gauge")){
                givenWidget.setExpandedChart(selectedType);
            }
            else{
                givenWidget.setType(selectedType);
            }
        }

        // The type is read after the update above; Custom Counter widgets never show the spinner,
        // so they always reach this branch.
        if (givenWidget.getType().equals("Custom Counter")){

            //Update and insert
            try {
                // Finds the label EditText created by createField with the id R.string.insert1.
                EditText editText = findViewById(R.string.insert1);
                // An empty or whitespace-only label shows a toast and returns without writing.
                if (editText.getText()==null || editText.getText().toString().equals("") || editText.getText().toString().replaceAll("\\s+", "").equals("")) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Please fill all field",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Passes the old label from the intent, the new text and colorValue, which is null
                // if no color was picked.
                boolean res=new RealmCounter(this).updateAndInsert(this.counterLabel,editText.getText().toString(),colorValue);
                if (res){
                    Toast.makeText(this, "Widget Successfully Updated", Toast.LENGTH_SHORT).show();
                    Crashlytics.log("Counter Added");
                    // On success the app returns to DashboardActivity and this screen finishes.
                    Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Toast.makeText(this, "Widget Unsuccessfully Updated", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, "Widget Unsuccessfully Updated", Toast.LENGTH_SHORT).show();
            }


        }
        else{
            try {
                //Update first board
                dashboardPages.updateWidgetFromDashboard(0,index,givenWidget);
                // The toast depends on the widget's table and whether its data source flag is on;
                // tables not listed show no toast and log nothing to Crashlytics.
                switch (givenWidget.getTable()){
                    case "App Usage Summary":
                    case "App Usage":
                        if (!preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS,false)){
                            // With the source flag off, the toast asks the user to connect the
                            // source or add data manually, and the widget is still saved.
                            Toast.makeText(this, "App Usage is not connected - please connect the data source or add data manually\nWidget Successfully Added", Toast.LENGTH_SHORT).show();

                        }
                        else{
                            Toast.makeText(this, "Widget Successfully Updated", Toast.LENGTH_SHORT).show();
                        }
                        // Records the table name plus " Added" in the Crashlytics log.
                        Crashlytics.log(givenWidget.getTable()+" Added");
                        break;
                    case "Route":
                    case "Travel Mode":
                    case "Location":
                        if (!preferences.getBoolean(Constants.GPS_ACCSES,false)){
                            Toast.makeText(this, "Location is not connected - please connect the data source or add data manually\nWidget Successfully Added", Toast.LENGTH_SHORT).show();

                        }
                        else{
                            Toast.makeText(this, "Widget Successfully Updated", Toast.LENGTH_SHORT).show();
                        }
                        Crashlytics.log(givenWidget.getTable()+" Added");
                        break;
                    case "Calories":
                    case "Steps":
                    case "Heart Rate":
                    case "Weight":
                    case "Sleep":
                    case "Health":
                        if (!preferences.getBoolean(Constants.FIT_ACCESS,false)){
                            Toast.makeText(this, "Google Fit is not connected - please connect the data source or add data manually\nWidget Successfully Added", Toast.LENGTH_SHORT).show();

                        }
                        else{
                            Toast.makeText(this, "Widget Successfully Updated", Toast.LENGTH_SHORT).show();
                        }
                        Crashlytics.log(givenWidget.getTable()+" Added");
                        break;
                    case "Screen Time Summary":
                    case "Screen Time":
                        if (!preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS,false)){
                            Toast.makeText(this, "Screen Time is not connected - please connect the data source or add data manually\nWidget Successfully Added", Toast.LENGTH_SHORT).show();

                        }
                        else{
                            Toast.makeText(this, "Widget Successfully Updated", Toast.LENGTH_SHORT).show();
                        }
                        Crashlytics.log(givenWidget.getTable()+" Added");
                        break;

                }
            } catch (Exception e) {
                // Any failure from the dashboard update or the toasts is logged under TAG and
                // reported with an unsuccessful toast.
                Log.d(TAG,"Widget Unsuccessfully Added");
                e.printStackTrace();
                Toast.makeText(this, "Widget Unsuccessfully Updated", Toast.LENGTH_SHORT).show();
            }
        }


    }

}
