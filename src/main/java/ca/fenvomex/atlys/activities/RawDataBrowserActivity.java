/*
 * Lets the user browse, filter, edit, delete, insert, import and export the stored records of one
 * data table, one day at a time. Two values drive every load: the selected table name
 * (currentSource) and the day (currentDate). showDataForDate maps the name to a Realm helper,
 * refills the list it shares with the adapter and notifies the adapter. Insert, edit, delete, date
 * changes and table switches all end by calling it again. The name is also mirrored into shared
 * preferences, where deleteEntry and the preference listener read it back. Source buttons,
 * floating action buttons that put the adapter into edit or delete mode, and toolbar menu actions
 * all feed into these same methods.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.common.FilterPopup;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmApps;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.dao.RealmFitnessChallenge;
import ca.fenvomex.atlys.data.dao.RealmGoal;
import ca.fenvomex.atlys.data.dao.RealmHealth;
import ca.fenvomex.atlys.data.dao.RealmLocation;
import ca.fenvomex.atlys.data.dao.RealmPhone;
import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.dao.RealmProgramMetaData;
import ca.fenvomex.atlys.data.dao.RealmRoute;
import ca.fenvomex.atlys.data.dao.RealmSummaryAppUsage;
import ca.fenvomex.atlys.data.dao.RealmSummaryCalories;
import ca.fenvomex.atlys.data.dao.RealmSummaryHeartRate;
import ca.fenvomex.atlys.data.dao.RealmSummaryScreenTime;
import ca.fenvomex.atlys.data.dao.RealmSummarySleep;
import ca.fenvomex.atlys.data.dao.RealmSummarySteps;
import ca.fenvomex.atlys.data.dao.RealmSummaryWeight;
import ca.fenvomex.atlys.data.dao.RealmTravelMode;
import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainLocation;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainSummaryAppUsage;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.model.DomainTravelMode;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DataSetUtils;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.domain.model.UserTables;
import ca.fenvomex.atlys.overlays.InsertEditOverlay;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.overlays.ViewDialog;
import ca.fenvomex.atlys.viewElements.DatabaseRecyclerViewAdapter;
import ca.fenvomex.atlys.viewElements.EqualSpacingItemDecoration;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Also serves as the adapter's item-click listener, and as a click listener whose onClick(View)
 * handles the two day-step button ids.
 */
public class RawDataBrowserActivity extends AppCompatActivity implements
        DatabaseRecyclerViewAdapter.ItemClickListener, View.OnClickListener {
    /**
     * Holds the day last confirmed in the date picker, and the picker reopens on it. The day-step
     * buttons change currentDate without touching this calendar.
     */
    public final Calendar myCalendar = Calendar.getInstance();
    /**
     * Display name of the table being browsed, such as "Steps". Every switch in this class
     * compares it against these exact strings, so a name with no case loads nothing.
     */
    public String currentSource;
    public TextView txtDatabaseDate;
    public DataSetUtils dataSetUtils;
    public FilterPopup filterPopup;
    public String TAG = "RawDataBrowserActivity";
    /**
     * Default pattern only: onCreate replaces simpleDateFormat with a formatter built from stored
     * preferences before the date label is first written.
     */
    public String pattern = "yy-MM-dd";
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
    /**
     * The very list instance handed to the adapter in onCreate. showDataForDate clears and refills
     * it in place, so assigning a new list here would leave the adapter holding the old one.
     */
    public ArrayList<String> databaseData;
    /**
     * Tables offered as source buttons, as returned by dataSetUtils.init(false). Each entry's
     * table id becomes a button label and a possible value of currentSource.
     */
    public ArrayList<UserTables> allTable;
    public DatabaseRecyclerViewAdapter adapter;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * Kept in a field so the registered listener stays reachable for as long as the activity
     * lives. It reloads the list when the update flag for the current table's group is raised.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener
            listener;
    /**
     * Day currently shown. It starts as the moment onCreate runs and is replaced by the picker and
     * the day-step buttons before each reload.
     */
    public Date currentDate;
    /**
     * Runs when the picker confirms a day. It stores the day in myCalendar, rewrites the label
     * through simpleDateFormat, records the day as currentDate and reloads. The picker's month is
     * zero-based, like Calendar.MONTH, so it is passed straight through. The label must go through
     * this same formatter, because onClick parses it back.
     */
    public DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            txtDatabaseDate.setText(simpleDateFormat.format(myCalendar.getTime()));
            currentDate = myCalendar.getTime();
            showDataForDate(currentSource, myCalendar.getTime());
        }

    };
    public FloatingActionsMenu floatingActionsMenu;
    public FloatingActionButton floatingActionsAdd;
    public FloatingActionButton floatingActionsEdit;
    public FloatingActionButton floatingActionsDelete;
    public FloatingActionButton floatingActionsSubmit;
    public FloatingActionButton floatingActionsCancel;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle toggle;
    /**
     * Screen size in pixels, read in onCreate. Only width is used, as the minimum width of the
     * source-button row.
     */
    public int height;
    public int width;
    public NavigationView navigationView;
    public ViewDialog viewDialog;
    public RecyclerView recyclerView;
    public Toolbar mTopToolbar;

    /**
     * Asks for confirmation, then deletes each selected row from the table named by the stored
     * current source. With nothing selected it only warns and leaves delete mode. Each row string
     * is split on runs of whitespace and its second token is taken as the record id. For example,
     * a row "12 abc 300" deletes id "abc". Rows must therefore hold at least two tokens.
     */
    public void deleteEntry() {
        if (adapter.getSelectedData().size() == 0) {
            Toast.makeText(RawDataBrowserActivity.this, "Please select at least 1 entry to delete", Toast.LENGTH_SHORT).show();
            adapter.setDeleteFlag(false);
            return;
        }

        // The dismiss listener set below runs whether the user confirms, refuses or cancels the
        // dialog, so delete mode always ends when the dialog closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                RawDataBrowserActivity.this, R.style.AlertDialogCustom);

        // Set the dialog title
        builder.setTitle("Delete Data Entry")
                // Set the action buttons
                .setMessage("Are you sure you want to delete these entries?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Holds the result of the last delete call. It stays false for a table
                        // name with no case, so that row reports an unsuccessful deletion.
                        boolean dataStatus = false;
                        for (int i = 0; i < adapter.getSelectedData().size(); i++) {
                            String s = adapter.getSelectedData().get(i);
                            String sbuild[] = s.split("\\s+");
                            Log.d(TAG + "2", sbuild[1]);
                            // Re-read from preferences for every row, so the table used is the one
                            // last stored by onCreate or by a source button.
                            currentSource = preferences.getString(Constants.CURRENT_SOURCE, null);
                            switch (currentSource) {
                                case "Screen Time":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainPhoneActivity.class);
                                    break;
                                case "Google Fit":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainHealth.class);
                                    break;
                                case "Location":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainLocation.class);
                                    break;
                                case "App Usage":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainApps.class);
                                    break;
                                case "Custom Counter":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainCounter.class);
                                    break;
                                case "Route":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainRoute.class);
                                    break;
                                case "Travel Mode":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainTravelMode.class);
                                    break;
                                case "Steps":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainSummarySteps.class);
                                    break;
                                case "Calories":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainSummaryCalories.class);
                                    break;
                                case "Sleep":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainSummarySleep.class);
                                    break;
                                case "Heart Rate":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainSummaryHeartRate.class);
                                    break;
                                case "Weight":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainSummaryWeight.class);
                                    break;
                                case "App Usage Summary":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainSummaryAppUsage.class);
                                    break;
                                case "Screen Time Summary":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainSummaryScreenTime.class);
                                    break;
                                case "Health Goal Tracker":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainGoal.class);
                                    break;
                                case "Group Fitness":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainFitnessChallenge.class);
                                    break;
                                case "Program Metadata":
                                    dataStatus = BasicRealm.delete(sbuild[1], DomainProgramMetaData.class);
                                    break;
                                default:
                                    break;
                            }
                            // One message per selected row, so deleting three rows shows three
                            // results in turn.
                            if (dataStatus == false) {
                                Message.message(getApplicationContext(), "Deletion Unsuccessful");
                            } else {
                                Message.message(getApplicationContext(), "Deletion Successful");
                            }

                        }
                        // A single reload after all rows, using the source just read back and the
                        // day on screen.
                        showDataForDate(currentSource, currentDate);
                    }

                })
                .setNegativeButton(android.R.string.no, null)
                .setOnDismissListener(dialog -> adapter.setDeleteFlag(false))
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Order matters here. Preferences are needed for the theme before setContentView. The
     * formatter must be replaced before the date label is written. databaseData and the adapter
     * must exist before the listener or showDataForDate touch them. currentSource must come from
     * the intent before the buttons are built and the first load runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every preference read and write in this class goes through this encrypted store and this
        // single editor.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();
        // The theme defaults to "Light". Only the exact value "Dark" picks the dark layout, back
        // icon, label colour and menu.
        String currentTheme = preferences.getString(Constants.APP_THEME, "Light");
        if (currentTheme.equals("Dark"))
            setContentView(R.layout.activity_raw_data_browser_dark);
        else
            setContentView(R.layout.activity_raw_data_browser);

        // Analytics collection follows the crash-report setting and stays off when that setting is
        // absent or false.
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }
        // Bottom navigation listener
        BottomNavigationView bottomNavigationView
                = findViewById(R.id.nav_view_bot_database);
        NavView.populateBottomNav(this.getApplicationContext(), this, bottomNavigationView);

        // Navigation drawer listener
        navigationView = findViewById(R.id.nav_view_database);
        NavView.populateNav(this.getApplicationContext(), this, navigationView);

        mTopToolbar = findViewById(R.id.toolbarDatabase);
        drawerLayout = findViewById(R.id.activity_database);
        // The toggle is attached as a drawer listener and synced right away. onOptionsItemSelected
        // also gives it the first chance at every menu item.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // Swaps the default yy-MM-dd formatter for the one built from stored preferences. This
        // must happen before the first setText on the date label, because the day-step buttons
        // parse the label with this formatter.
        this.simpleDateFormat = RealmPreferences.getDateFormatted(new RealmPreferences(this).getPreferences());

        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (currentTheme.equals("Dark"))
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            else
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            getSupportActionBar().setTitle("Raw Data");
        }

        // The toolbar's navigation icon behaves like back, which also finishes this activity.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Rows are laid out vertically without reversal, and the spacing decoration receives 16.
        RecyclerView recyclerView = findViewById(R.id.rvDatabase);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(16));
        dataSetUtils = new DataSetUtils(this);

        // The returned tables decide which source buttons fillSourceButtons builds and in what
        // order.
        allTable = this.dataSetUtils.init(false);
        databaseData = new ArrayList<>();

        filterPopup = new FilterPopup();
        // The adapter keeps databaseData itself, which is why showDataForDate mutates that list
        // instead of replacing it.
        adapter = new DatabaseRecyclerViewAdapter(this, databaseData);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        currentDate = new Date();
        // Called for every preference change, including those this class makes. For the current
        // table's group it checks an update flag, which counts as true when absent. If the flag is
        // raised, it reloads using the stored source and lowers the flag. Lowering the flag is
        // itself a change and calls back here, but a flag that reads false makes the branch do
        // nothing. "Custom Counter" is in no group and never reloads this way.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                switch (currentSource) {
                    // No body, so Screen Time falls through and shares the Screen Time Summary
                    // branch.
                    case "Screen Time":

                    case "Screen Time Summary":
                        // Each group has its own flag, so raising one group's flag only reloads
                        // when the shown table belongs to that group.
                        if (preferences.getBoolean(Constants.SCREEN_TIME_UPDATE, true)) {
                            showDataForDate(preferences.getString(Constants.CURRENT_SOURCE, currentSource), currentDate);
                            editor.putBoolean(Constants.SCREEN_TIME_UPDATE, false);
                            editor.apply();
                        }
                        break;
                    case "Steps":
                    case "Calories":
                    case "Sleep":
                    case "Heart Rate":
                    case "Weight":
                    case "Google Fit":
                    case "Health Goal Tracker":
                    case "Group Fitness":
                    case "Program Metadata":
                        if (preferences.getBoolean(Constants.FIT_UPDATE, true)) {
                            showDataForDate(preferences.getString(Constants.CURRENT_SOURCE, currentSource), currentDate);
                            editor.putBoolean(Constants.FIT_UPDATE, false);
                            editor.apply();
                        }
                        break;
                    case "Location":
                    case "Route":
                    case "Travel Mode":
                        if (preferences.getBoolean(Constants.LOCATION_UPDATE, true)) {
                            showDataForDate(preferences.getString(Constants.CURRENT_SOURCE, currentSource), currentDate);
                            editor.putBoolean(Constants.LOCATION_UPDATE, false);
                            editor.apply();
                        }
                        break;
                    case "App Usage":
                    case "App Usage Summary":
                        if (preferences.getBoolean(Constants.ANALYTICS_UPDATE, true)) {
                            showDataForDate(preferences.getString(Constants.CURRENT_SOURCE, currentSource), currentDate);
                            editor.putBoolean(Constants.ANALYTICS_UPDATE, false);
                            editor.apply();
                        }
                        break;
                    default:
                        break;
                }

            }
        };
        // Registered only after adapter, databaseData and the editor exist, since the callback
        // uses all three.
        preferences.registerOnSharedPreferenceChangeListener(listener);

        floatingActionsMenu = findViewById(R.id.FABDatabase);
        txtDatabaseDate
                = findViewById(R.id.txtDatabaseDate);
        // The label starts at today's date in the preference-based format.
        txtDatabaseDate.setText(
                simpleDateFormat.format(
                        new Date()));
        //today's date

        if (currentTheme.equals("Dark")) {
            txtDatabaseDate.setTextColor(ContextCompat.getColor(this, R.color.colorTxtMainDark));
        } else {
            txtDatabaseDate.setTextColor(ContextCompat.getColor(this, R.color.colorTxtMain));
        }


        // Tapping the label opens the picker on myCalendar's day. The chosen day arrives in the
        // date listener field.
        txtDatabaseDate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DatePickerDialog(RawDataBrowserActivity.this, date,
                                myCalendar.get(Calendar.YEAR),
                                myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
        // The source comes from the launching intent's extras. Without extras, currentSource stays
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentSource = bundle.getString(Constants.CURRENT_SOURCE);
        }

        Log.d(TAG, currentSource);
        // Stored so that deleteEntry and the preference listener, which read CURRENT_SOURCE back,
        // agree with the table on screen.
        editor.putString(Constants.CURRENT_SOURCE, currentSource);
        editor.apply();

        // Metrics of the default display, in pixels.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        viewDialog = new ViewDialog(this);
        // Both calls start worker threads and return before their views exist. The first load runs
        // straight after and does not wait for them.
        fillSourceButtons();
        createFABs();
        showDataForDate(currentSource, currentDate);

    }

    /**
     * Each handled id returns true. Unmatched ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (toggle.onOptionsItemSelected(item)) {
            return true;
        } else if (id == R.id.navigation_feedback) {
            startActivity(new Intent(this, HelpCenterActivity.class));
            return true;
        } else if (id == R.id.navigation_refresh) {
            // Reloads the same table and day and confirms with a message.
            showDataForDate(currentSource, currentDate);
            Message.message(this, "Raw data refreshed");
            return true;
        } else if (id == R.id.navigation_delete) {
            // Confirms, then drops the whole table for currentSource. This uses the field, while
            // deleteEntry reads the stored preference.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this, R.style.AlertDialogCustom);

            // Set the dialog title
            builder.setTitle("Delete Table")
                    // Set the action buttons
                    .setMessage("Are you sure you want to delete this Table?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (currentSource) {
                                case "Screen Time":
                                    BasicRealm.dropTable(DomainPhoneActivity.class);
                                    break;
                                case "Google Fit":
                                    BasicRealm.dropTable(DomainHealth.class);
                                    break;
                                case "Location":
                                    BasicRealm.dropTable(DomainLocation.class);
                                    break;
                                case "App Usage":
                                    BasicRealm.dropTable(DomainApps.class);
                                    break;
                                case "Custom Counter":
                                    BasicRealm.dropTable(DomainCounter.class);
                                    break;
                                case "Route":
                                    BasicRealm.dropTable(DomainRoute.class);
                                    break;
                                case "Travel Mode":
                                    BasicRealm.dropTable(DomainTravelMode.class);
                                    break;
                                case "Steps":
                                    BasicRealm.dropTable(DomainSummarySteps.class);
                                    break;
                                case "Calories":
                                    BasicRealm.dropTable(DomainSummaryCalories.class);
                                    break;
                                case "Sleep":
                                    BasicRealm.dropTable(DomainSummarySleep.class);
                                    break;
                                case "Heart Rate":
                                    BasicRealm.dropTable(DomainSummaryHeartRate.class);
                                    break;
                                case "Weight":
                                    BasicRealm.dropTable(DomainSummaryWeight.class);
                                    break;
                                case "App Usage Summary":
                                    BasicRealm.dropTable(DomainSummaryAppUsage.class);
                                    break;
                                case "Screen Time Summary":
                                    BasicRealm.dropTable(DomainSummaryScreenTime.class);
                                    break;
                                case "Health Goal Tracker":
                                    BasicRealm.dropTable(DomainGoal.class);
                                    break;
                                case "Group Fitness":
                                    BasicRealm.dropTable(DomainFitnessChallenge.class);
                                    break;
                                case "Program Metadata":
                                    BasicRealm.dropTable(DomainProgramMetaData.class);
                                    break;
                                default:
                                    // A table name with no case drops nothing and reports that it
                                    // could not.
                                    Message.message(getApplicationContext(), "Unable to delete table");
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            return true;
        } else if (id == R.id.navigation_share) {
            // Instantiate the popup, force its icons to show and display it
            PopupMenu p = new PopupMenu(this, findViewById(R.id.navigation_share));
            // Reflection finds the popup's private mPopup helper and calls its public
            // setForceShowIcon(true). If the field, class or method is missing, the exception is
            // printed and the popup still shows, just without icons.
            try {
                Field[] fields = p.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(p);
                        // Looking the class up by its own name yields the helper's runtime class.
                        // getMethod then finds only public methods, including inherited ones.
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The items come from database_share_menu. Their handling depends on the titles below.
            p.getMenuInflater().inflate(R.menu.database_share_menu, p.getMenu());
            p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    // Items are matched by visible title, so these strings must equal the titles
                    // in the menu resource exactly. A renamed item would silently do nothing.
                    if (item.getTitle().equals("Export As Table")) {
                        // Goes through the permission check, which exports and shares at once or
                        // asks first.
                        isStoragePermissionGrantedTable();
                    }
                    if (item.getTitle().equals("Insert Data")) {
                        // false opens the overlay in insert mode, with a fresh random UUID as the
                        // new record's id. editEntry passes true and an existing id instead.
                        Dialog d = new InsertEditOverlay(RawDataBrowserActivity.this, false,
                                UUID.randomUUID().toString(), currentSource);
                        d.show();

                        // Sized to fill the screen once shown. The dismiss listener reloads so a
                        // new row for the shown day appears.
                        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Refresh list
                                showDataForDate(currentSource, currentDate);
                            }
                        });
                    }
                    if (item.getTitle().equals("Import Data Set")) {
                        Intent intent = new Intent(getApplicationContext(), ImportDataSetActivity.class);
                        // The table name travels under the literal key "Current Source".
                        intent.putExtra("Current Source", currentSource);
                        startActivity(intent);
                    }
                    return true;
                }
            });

            p.show();
            return true;
        } else if (id == R.id.navigation_date) {
            // Same picker as tapping the label. It opens on myCalendar's day and reports to the
            // date listener.
            new DatePickerDialog(RawDataBrowserActivity.this, date,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            return true;
        } else if (id == R.id.navigation_filter) {
            // The filter popup receives the shared list, the current day and the adapter, along
            // with the table name.
            PopupMenu filterMenu = filterPopup.createFilterPopup(this,
                    findViewById(R.id.navigation_filter), currentSource, databaseData, currentDate, adapter);
            filterMenu.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks a source button as the active one by colour only, and returns the same button.
     */
    public Button activateButton(Button sBtn) {

        sBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBtn));
        sBtn.setTextColor(ContextCompat.getColor(this, R.color.colorBtnText));

        return sBtn;
    }

    /**
     * Builds an inactive, equally weighted source button. A click makes its label the current
     * source, stores it, and rebuilds every button so the highlight moves. It then reloads the
     * list for the day already shown.
     */
    public Button createButton(String s) {
        final Button sBtn = new Button(this);

        sBtn.setText(s);

        sBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBtnInactive));
        sBtn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        // set the layoutParams on the button
        sBtn.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        sBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentSource = sBtn.getText().toString();
                // s and the button text are the same string, since the text is set once from s and
                // never changed.
                editor.putString(Constants.CURRENT_SOURCE, s);
                editor.apply();
                // Rebuilding the whole row is how the previously active button loses its colour.
                fillSourceButtons();

                showDataForDate(currentSource, currentDate);
            }
        });
        return sBtn;
    }

    /**
     * A two-pixel-wide divider spanning the row's height, added after every source button.
     */
    public View createDiv() {
        View v = new View(RawDataBrowserActivity.this);

        v.setBackground(ContextCompat.getDrawable(this, R.color.colorBtn));

        v.setLayoutParams(new LinearLayout.LayoutParams(
                2, ViewGroup.LayoutParams.MATCH_PARENT));

        return v;
    }

    /**
     * Builds five floating buttons on a worker thread and wires a small mode machine. The menu
     * normally shows add, edit and delete. Edit or delete swap those three for submit and cancel
     * and set the matching adapter flag. Cancel or submit swap them back. Changes to the menu made
     * while creating are posted to the UI thread.
     */
    public void createFABs() {
        Thread t = new Thread() {
            public void run() {
                try {
                    floatingActionsAdd
                            = new FloatingActionButton(getApplicationContext(), null);
                    floatingActionsEdit
                            = new FloatingActionButton(getApplicationContext(), null);
                    floatingActionsDelete
                            = new FloatingActionButton(getApplicationContext(), null);
                    floatingActionsSubmit
                            = new FloatingActionButton(getApplicationContext(), null);
                    floatingActionsCancel
                            = new FloatingActionButton(getApplicationContext(), null);
                    floatingActionsAdd.setIcon(R.drawable.ic_baseline_add_24px);
                    floatingActionsEdit.setIcon(R.drawable.ic_edit);
                    floatingActionsDelete.setIcon(
                            R.drawable.ic_baseline_delete_forever_24px);
                    floatingActionsSubmit.setIcon(R.drawable.ic_baseline_done_24px);
                    floatingActionsCancel.setIcon(R.drawable.ic_baseline_clear_24px_light);

                    // Only add, edit and delete start in the menu. Submit and cancel appear only
                    // while edit or delete mode is active.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            floatingActionsMenu.
                                    addButton(floatingActionsAdd);
                            floatingActionsMenu.
                                    addButton(floatingActionsEdit);
                            floatingActionsMenu.
                                    addButton(floatingActionsDelete);
                        }
                    });
                    floatingActionsAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Same insert flow as the share menu's "Insert Data": a new random id,
                            // then a reload on dismiss.
                            Dialog d = new InsertEditOverlay(RawDataBrowserActivity.this, false,
                                    UUID.randomUUID().toString(), currentSource);
                            d.show();
                            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Refresh list
                                    showDataForDate(currentSource, currentDate);
                                }
                            });
                        }
                    });
                    floatingActionsEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            floatingActionsMenu.
                                    removeButton(floatingActionsAdd);
                            floatingActionsMenu.
                                    removeButton(floatingActionsEdit);
                            floatingActionsMenu.
                                    removeButton(floatingActionsDelete);
                            floatingActionsMenu.
                                    addButton(floatingActionsSubmit);
                            floatingActionsMenu.
                                    addButton(floatingActionsCancel);
                            // Sets edit mode in the adapter. Submit then calls editEntry with the
                            // selection gathered in this mode.
                            adapter.setEditFlag(true);
                        }
                    });
                    floatingActionsDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            floatingActionsMenu.
                                    removeButton(floatingActionsAdd);
                            floatingActionsMenu.
                                    removeButton(floatingActionsEdit);
                            floatingActionsMenu.
                                    removeButton(floatingActionsDelete);
                            floatingActionsMenu.
                                    addButton(floatingActionsSubmit);
                            floatingActionsMenu.
                                    addButton(floatingActionsCancel);
                            // Sets delete mode in the adapter. Submit then calls deleteEntry,
                            // which clears this flag itself.
                            adapter.setDeleteFlag(true);
                        }
                    });
                    // The menu is already on screen, so its listener is set on the UI thread.
                    runOnUiThread(() -> floatingActionsMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the menu toggles it between expanded and collapsed.
                            if (floatingActionsMenu.isExpanded()) {
                                floatingActionsMenu.collapse();
                            } else {
                                floatingActionsMenu.expand();
                            }

                        }
                    }));
                    // Restores the three normal buttons and clears both modes without touching any
                    // data.
                    floatingActionsCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            floatingActionsMenu.
                                    addButton(floatingActionsAdd);
                            floatingActionsMenu.
                                    addButton(floatingActionsEdit);
                            floatingActionsMenu.
                                    addButton(floatingActionsDelete);
                            floatingActionsMenu.
                                    removeButton(floatingActionsSubmit);
                            floatingActionsMenu.
                                    removeButton(floatingActionsCancel);
                            adapter.setEditFlag(false);
                            adapter.setDeleteFlag(false);
                        }
                    });
                    // Acts on whichever mode is set. Edit clears its flag here. Delete leaves its
                    // flag for deleteEntry, which clears it at once on an empty selection, or when
                    // the confirmation dialog closes. Both checks run in turn, but because edit
                    // and delete remove each other's button, only one mode can be active.
                    floatingActionsSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (adapter.getEditFlag()) {
                                // The buttons are swapped back below even when editEntry returns
                                // early on an empty selection.
                                editEntry();
                                adapter.setEditFlag(false);
                                floatingActionsMenu.
                                        addButton(floatingActionsAdd);
                                floatingActionsMenu.
                                        addButton(floatingActionsEdit);
                                floatingActionsMenu.
                                        addButton(floatingActionsDelete);
                                floatingActionsMenu.
                                        removeButton(floatingActionsSubmit);
                                floatingActionsMenu.
                                        removeButton(floatingActionsCancel);
                            }
                            if (adapter.getDeleteFlag()) {
                                // deleteEntry only shows the confirmation dialog, so the buttons
                                // revert before the user answers.
                                deleteEntry();
                                floatingActionsMenu.
                                        addButton(floatingActionsAdd);
                                floatingActionsMenu.
                                        addButton(floatingActionsEdit);
                                floatingActionsMenu.
                                        addButton(floatingActionsDelete);
                                floatingActionsMenu.
                                        removeButton(floatingActionsSubmit);
                                floatingActionsMenu.
                                        removeButton(floatingActionsCancel);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Opens the overlay in edit mode for the first selected row only, and ignores any further
     * selections. The id is the row's second whitespace-separated token, as in deleteEntry. With
     * no selection it only shows a message. The list reloads when the overlay is dismissed.
     */
    public void editEntry() {
        try {


            if (adapter.getSelectedData().size() == 0) {
                Message.message(this, "Please an entry to edit");
                return;
            }
            String s = adapter.getSelectedData().get(0);
            String sbuild[] = s.split("\\s+");
            String id = sbuild[1];
            Dialog d = new InsertEditOverlay(this, true, id, currentSource);
            d.show();
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Refresh list
                    showDataForDate(currentSource, currentDate);
                }
            });
        } catch (Exception e) {
            // Failures, such as a row with a single token, are printed and nothing else happens.
            e.printStackTrace();
        }
    }

    /**
     * Writes the current table to a CSV file under path through that table's Realm helper and
     * returns the file. It returns null for a table name with no case. The name is first mapped to
     * a number used only by the second switch here. showDataForDate numbers the tables
     * differently, so these numbers must not be shared between the two methods.
     */
    public File exportAsTable(String path) {
        // This check only shows a toast; the export below runs whatever the setting holds.
        if (preferences.getBoolean(Constants.LOCAL_STORAGE_ACCESS, false)) {
            Toast.makeText(this, "Local Storage Access Denied", Toast.LENGTH_SHORT).show();
        }
        int currentSourceInt = -1;
        switch (currentSource) {
            case "Screen Time":
                currentSourceInt = 0;
                break;
            case "Google Fit":
                currentSourceInt = 1;
                break;
            case "Location":
                currentSourceInt = 2;
                break;
            case "App Usage":
                currentSourceInt = 3;
                break;
            case "Route":
                currentSourceInt = 4;
                break;
            case "Travel Mode":
                // Travel Mode is 6 and Custom Counter is 5 here. Case order is irrelevant, as long
                // as each number reaches the matching Realm helper in the second switch.
                currentSourceInt = 6;
                break;
            case "Custom Counter":
                currentSourceInt = 5;
                break;
            case "Steps":
                currentSourceInt = 7;
                break;
            case "Calories":
                currentSourceInt = 8;
                break;
            case "Sleep":
                currentSourceInt = 9;
                break;
            case "Heart Rate":
                currentSourceInt = 10;
                break;
            case "Weight":
                currentSourceInt = 11;
                break;
            case "App Usage Summary":
                currentSourceInt = 12;
                break;
            case "Screen Time Summary":
                currentSourceInt = 13;
                break;
            case "Health Goal Tracker":
                currentSourceInt = 14;
                break;
            case "Group Fitness":
                currentSourceInt = 15;
                break;
            case "Program Metadata":
                currentSourceInt = 16;
                break;
            default:
                break;
        }
        switch (currentSourceInt) {
            case 0:
                return new RealmPhone(this).dataToCSVFile(path);
            case 1:
                return new RealmHealth(this).dataToCSVFile(path);
            case 2:
                return new RealmLocation(this).dataToCSVFile(path);
            case 3:
                return new RealmApps(this).dataToCSVFile(path);
            case 4:
                return new RealmRoute(this).dataToCSVFile(path);
            case 5:
                return new RealmCounter(this).dataToCSVFile(path);
            case 6:
                return new RealmTravelMode(this).dataToCSVFile(path);
            case 7:
                return new RealmSummarySteps(this).dataToCSVFile(path);
            case 8:
                return new RealmSummaryCalories(this).dataToCSVFile(path);
            case 9:
                return new RealmSummarySleep(this).dataToCSVFile(path);
            case 10:
                return new RealmSummaryHeartRate(this).dataToCSVFile(path);
            case 11:
                return new RealmSummaryWeight(this).dataToCSVFile(path);
            case 12:
                return new RealmSummaryAppUsage(this).dataToCSVFile(path);
            case 13:
                return new RealmSummaryScreenTime(this).dataToCSVFile(path);
            case 14:
                return new RealmGoal(this).dataToCSVFile(path);
            case 15:
                return new RealmFitnessChallenge(this).dataToCSVFile(path);
            case 16:
                return new RealmProgramMetaData(this).dataToCSVFile(path);
            default:
                break;
        }
        // Reached only from the default case. isStoragePermissionGrantedTable stops sharing when
        // it sees null.
        return null;
    }

    /**
     * Rebuilds the row of source buttons from a worker thread. The row is cleared on the UI
     * thread. Then, for each table in order, a button and a divider are created and posted for
     * adding, and the button that matches currentSource is highlighted and scrolled into view.
     * Runnables posted from one thread through runOnUiThread run in posting order, so the clear
     * lands before any addition.
     */
    public void fillSourceButtons() {
        Thread t = new Thread() {
            public void run() {
                try {
                    HorizontalScrollView hsv
                            = (HorizontalScrollView) findViewById(R.id.HSVDatabase);
                    final LinearLayout llDatabaseSources
                            = (LinearLayout) findViewById(R.id.LLDatabaseSources);
                    int currentBtnLeft[] = new int[1];
                    int currentBtnTop[] = new int[1];
                    currentBtnLeft[0] = 0;
                    currentBtnTop[0] = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llDatabaseSources.removeAllViews();
                            // The minimum width is the screen width, so the row spans at least the
                            // full display.
                            llDatabaseSources.setMinimumWidth(width);
                        }
                    });
                    // Gives this worker thread a Looper before any buttons are built here, and
                    // only if it lacks one.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    for (int i = 0; i < allTable.size(); i++) {
                        Button b = createButton(allTable.get(i).getTableId());
                        // The field is named explicitly because this local boolean hides its name.
                        // Only an exact id match highlights.
                        final boolean currentSource = allTable.get(i).getTableId().equals(RawDataBrowserActivity.this.currentSource);
                        if (currentSource) {
                            b = activateButton(b);
                        }

                        View div = createDiv();
                        final Button finalB = b;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llDatabaseSources.addView(finalB);
                                llDatabaseSources.addView(div);
                                if (currentSource) {
                                    // The scroll is posted to the scroll view so it runs after the
                                    // button is laid out and getLeft holds its real position.
                                    hsv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hsv.scrollTo(finalB.getLeft(),
                                                    finalB.getTop());
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Exports and shares immediately when write permission is held. Otherwise it requests
     * permission with request code 1, and onRequestPermissionsResult repeats the export after a
     * grant.
     */
    public void isStoragePermissionGrantedTable() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission is granted");
            // The file goes under the app's external cache directory.
            File newFile = exportAsTable(this.getExternalCacheDir().toString());
            if (newFile == null) {
                return;
            }
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile));
            // The wildcard type lets any app that accepts shares offer itself in the chooser.
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, null));
        } else {

            Log.v(TAG, "Permission is revoked");
            // Code 1 is the value onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // finish() follows the default back handling so the activity is closed.
        super.onBackPressed();
        finish();
    }

    /**
     * Moves the shown day back or forward by one. The label is parsed, shifted with Calendar.add,
     * written back and stored as currentDate before reloading. Calendar.add carries across month
     * and year ends, so the first of a month minus one day gives the previous month's last day.
     * myCalendar is left unchanged, so the picker still opens on the day last picked there.
     */
    @Override
    public void onClick(View v) {
        Runnable t;
        switch (v.getId()) {
            case R.id.btnDatabaseLeft:
                t = new Runnable() {
                    public void run() {
                        try {
                            txtDatabaseDate = findViewById(R.id.txtDatabaseDate);
                            // Parsing relies on the label always being written with this same
                            // formatter. A parse failure is caught and printed, and the shown day
                            // stays the same.
                            Date d = simpleDateFormat.parse(String.valueOf(txtDatabaseDate.getText()));
                            Calendar c = Calendar.getInstance();
                            c.setTime(d);
                            c.add(Calendar.DATE, -1);
                            runOnUiThread(() -> txtDatabaseDate.setText(simpleDateFormat.format(c.getTime())));
                            currentDate = c.getTime();
                            // This runs on the UI thread, so the list is reloaded there.
                            showDataForDate(currentSource, c.getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // run() is called directly rather than on a new thread, so the whole step
                // completes inside the click.
                t.run();
                break;
            case R.id.btnDatabaseRight:
                t = new Runnable() {
                    public void run() {
                        try {
                            txtDatabaseDate = findViewById(R.id.txtDatabaseDate);
                            Date d = simpleDateFormat.parse(String.valueOf(txtDatabaseDate.getText()));
                            Calendar c = Calendar.getInstance();
                            c.setTime(d);
                            c.add(Calendar.DATE, +1);
                            runOnUiThread(() -> txtDatabaseDate.setText(simpleDateFormat.format(c.getTime())));
                            currentDate = c.getTime();
                            showDataForDate(currentSource, c.getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.run();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Picks the menu variant matching the theme, using the same "Dark" test as onCreate.
        String currentTheme = preferences.getString(Constants.APP_THEME, "Light");
        if (currentTheme.equals("Dark"))
            getMenuInflater().inflate(R.menu.top_nav_menu_with_sort_feedback_share_dark, menu);
        else
            getMenuInflater().inflate(R.menu.top_nav_menu_with_sort_feedback_share, menu);

        return true;
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Acts only for request code 1 with the first result granted. The export runs on a worker
     * thread, which then starts the share chooser itself. Any exception is printed and nothing is
     * shared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
            Thread t = new Thread() {
                public void run() {
                    try {
                        File newFile = exportAsTable(getExternalCacheDir().toString());
                        // The same empty VM policy as in isStoragePermissionGrantedTable, set
                        // before the file Uri is placed in the intent.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile));
                        intent.setType("*/*");
                        Intent chooser = Intent.createChooser(intent, null);
                        startActivity(chooser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            t.start();
        }
    }

    /**
     * Clears the shared list, maps the table name to a local number, and asks that table's Realm
     * helper for the given day's rows, appending them to the list. It then tells the adapter to
     * redraw. An unknown name leaves the list empty and shows "Error showing data". If an
     * exception occurs after the list was cleared, it is printed and the adapter is not notified.
     */
    public void showDataForDate(String source, Date date) {
        try {
            databaseData.clear();
            int currentSourceInt = -1;
            switch (source) {
                case "Screen Time":
                    currentSourceInt = 0;
                    break;
                case "Google Fit":
                    currentSourceInt = 1;
                    break;
                case "Location":
                    currentSourceInt = 2;
                    break;
                case "App Usage":
                    // App Usage is 4 and Route is 3 here, the reverse of exportAsTable. Only
                    // consistency within this method matters.
                    currentSourceInt = 4;
                    break;
                case "Route":
                    currentSourceInt = 3;
                    break;
                case "Travel Mode":
                    currentSourceInt = 6;
                    break;
                case "Custom Counter":
                    currentSourceInt = 5;
                    break;
                case "Steps":
                    currentSourceInt = 7;
                    break;
                case "Calories":
                    currentSourceInt = 8;
                    break;
                case "Sleep":
                    currentSourceInt = 9;
                    break;
                case "Heart Rate":
                    currentSourceInt = 10;
                    break;
                case "Weight":
                    currentSourceInt = 11;
                    break;
                case "App Usage Summary":
                    currentSourceInt = 12;
                    break;
                case "Screen Time Summary":
                    currentSourceInt = 13;
                    break;
                case "Health Goal Tracker":
                    currentSourceInt = 14;
                    break;
                case "Group Fitness":
                    currentSourceInt = 15;
                    break;
                case "Program Metadata":
                    currentSourceInt = 16;
                    break;
                default:
                    break;
            }
            // Each case appends to the list already cleared above, so a reload never mixes days or
            // tables.
            switch (currentSourceInt) {
                case 0:
                    databaseData.addAll(new RealmPhone(this.getApplicationContext()).getDataToArrayList(date));
                    break;
                case 1:
                    databaseData.addAll(new RealmHealth(this.getApplicationContext()).getDataToArraylist(date));
                    break;
                case 2:
                    databaseData.addAll(new RealmLocation(this.getApplicationContext()).getDataToArraylist(date));
                    break;
                case 3:
                    databaseData.addAll(new RealmRoute(this.getApplicationContext()).getDataToArrayList(date));
                    break;
                case 4:
                    databaseData.addAll(new RealmApps(this.getApplicationContext()).getDataToArrayList(date));
                    break;
                case 5:
                    databaseData.addAll(new RealmCounter(this).getDataToArraylist(date));
                    break;
                case 6:
                    databaseData.addAll(new RealmTravelMode(this).getDataToArraylist(date));
                    break;
                case 7:
                    databaseData.addAll(new RealmSummarySteps(this).getDataToArraylist(date));
                    break;
                case 8:
                    databaseData.addAll(new RealmSummaryCalories(this).getDataToArraylist(date));
                    break;
                case 9:
                    databaseData.addAll(new RealmSummarySleep(this).getDataToArraylist(date));
                    break;
                case 10:
                    databaseData.addAll(new RealmSummaryHeartRate(this).getDataToArraylist(date));
                    break;
                case 11:
                    databaseData.addAll(new RealmSummaryWeight(this).getDataToArraylist(date));
                    break;
                case 12:
                    databaseData.addAll(new RealmSummaryAppUsage(this).getDataToArraylist(date));
                    break;
                case 13:
                    databaseData.addAll(new RealmSummaryScreenTime(this).getDataToArraylist(date));
                    break;
                case 14:
                    databaseData.addAll(new RealmGoal(this).getDataToArrayList(date));
                    break;
                case 15:
                    databaseData.addAll(new RealmFitnessChallenge(this).getDataToArrayList(date));
                    break;
                case 16:
                    databaseData.addAll(new RealmProgramMetaData(this).getDataToArrayList(date));
                    break;
                default:
                    Message.message(this, "Error showing data");
                    break;
            }
            // runOnUiThread runs the notification at once when called on the UI thread, and posts
            // it when called from any other thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
