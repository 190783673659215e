/*
 * Shows one dashboard widget at full size and lets the user change the date range it covers. The
 * widget is found by the "Widget Index" intent extra in the first dashboard of DashboardPages. The
 * start/end fields and the cStart/cEnd calendars hold the current range; the range buttons, the
 * date picker and the arrow buttons (through shiftDate) all set them and then call
 * updateWidgetLimited. That method rebuilds the chart on a background thread and swaps it into the
 * scroll view on the UI thread. The options menu adds settings, help, and a popup for sharing a
 * screenshot, removing the widget, viewing or entering raw data, and a WorkManager refresh.
 */
package ca.fenvomex.atlys.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.common.ImportExportUtils;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.InsertEditOverlay;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.overlays.ViewDialog;
import ca.fenvomex.atlys.widgets.Charts;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;
import ca.fenvomex.atlys.worker.ScreenTimeBroadcastReceiver;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import ru.slybeaver.slycalendarview.SlyCalendarDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the click handler for the four range buttons and the two arrow buttons, which onClick
 * tells apart by view id.
 */
public class ExpandedViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Position of the shown widget in dashboard 0, read from the "Widget Index" extra; -1 means
     * the extra was absent, and onCreate then finishes before any lookup.
     */
    public int index;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle toggle;
    public Toolbar mTopToolbar;
    public DashboardPages dashboardPages;
    public LinearLayout LLExpandedView;
    public ScrollView SVExpandedView;
    public TextView txtExpandedViewDate;
    /**
     * Taken from the "Label" extra; handed to createChart on every redraw and passed on to the
     * settings screen.
     */
    public String counterLabel;
    /**
     * Parsed from the "DomainProgramMetaData" JSON extra in onCreate and passed unchanged to every
     * createChart call.
     */
    public DomainProgramMetaData domainProgramMetaData;
    /**
     * Start and end of the range currently drawn. Dialog dismissals and activity results also
     * redraw with these values, so they must hold the latest range.
     */
    public Date start;
    public Date end;
    public String TAG = "ExpandedViewActivity";
    /**
     * Encrypted preferences; an APP_THEME value of "Dark" selects the dark layout, menu, back icon
     * and picker colors, and any other value gives the light ones.
     */
    public SharedPreferences preferences;
    public Context context;
    /**
     * Progress dialog that each redraw shows at its start and hides in its finally step.
     */
    public ViewDialog viewDialog;

    public ArrayList<Widget> widgets;

    /**
     * Calendars that shiftDate moves. The range buttons reset both of them from "now". The date
     * picker sets them to the picked dates.
     */
    public Calendar cStart = Calendar.getInstance();
    /**
     * cStart and cEnd are always moved together, so the length of the range stays the same when
     * the arrows shift it.
     */
    public Calendar cEnd = Calendar.getInstance();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The drawer toggle gets the first chance at the item, so the home button is used by the
        // toggle before any menu id is checked.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (id == R.id.navigation_feedback) {
            startActivity(new Intent(this, HelpCenterActivity.class));
            return true;
        }

        // The settings screen is opened with request code 71; onActivityResult matches that code
        // to reload the dashboards and redraw.
        if (id == R.id.navigation_settings) {
            Intent intent = new Intent(this, WidgetPreferencesActivity.class);
            intent.putExtra("Widget Index", index);
            intent.putExtra("Label", counterLabel);
            startActivityForResult(intent, 71);
        }

        if (id == R.id.navigation_breadcrumb) {
            final PopupMenu popup = new PopupMenu(ExpandedViewActivity.this, findViewById(R.id.navigation_breadcrumb));
            // Force the popup menu to show its icons
            try {
                // Looks through PopupMenu's declared fields for one named "mPopup" and calls
                // setForceShowIcon(true) on it by reflection. If the field or method is not found,
                // or the call throws, the exception is only printed and the popup still shows,
                // without icons.
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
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

            // The menu is inflated after the reflection step. The listener below matches items by
            // their title text, so those titles must equal these strings exactly.
            final MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.dash_print_menu_expanded, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    // Shares a screenshot at once when storage permission is already granted;
                    // otherwise it asks for permission, and onRequestPermissionsResult does the
                    // sharing.
                    if (menuItem.getTitle().equals("Print Widget")) {
                        try {
                            isStoragePermissionGrantedExpandedView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (menuItem.getTitle().equals("Remove from Dashboard")) {
                        try {
                            // Removes the widget at this index from dashboard 0 and then opens the
                            // dashboard screen. Any exception, such as an index past the end of
                            // the list, is only printed.
                            dashboardPages.removeWidgetFromDashboard(0, (dashboardPages.getDashboards().get(0).get(index)));
                            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (menuItem.getTitle().equals("View Data")) {
                        Intent intent = new Intent(getApplicationContext(), RawDataBrowserActivity.class);
                        // The "Health" table is passed to the raw data browser under the source
                        // name "Google Fit", and "Routes" as the table id "Route". Every other table name is passed unchanged.
                        String tableName = dashboardPages.getDashboards().get(0).get(index).getTable().equals("Health") ? "Google Fit" : dashboardPages.getDashboards().get(0).get(index).getTable().replace("Routes", "Route");
                        intent.putExtra(Constants.CURRENT_SOURCE, tableName);
                        startActivity(intent);
                    }
                    // Opens an empty entry form for the widget's table, with a new random UUID as
                    // its id.
                    if (menuItem.getTitle().equals("Enter Data")) {
                        String tableName = dashboardPages.getDashboards().get(0).get(index).getTable().equals("Health") ? "Google Fit" : dashboardPages.getDashboards().get(0).get(index).getTable().replace("Routes", "Route");
                        final Dialog dialog = new InsertEditOverlay(ExpandedViewActivity.this, false, UUID.randomUUID().toString(), tableName);
                        dialog.show();
                        // The window is sized after show() so the full-screen layout applies to
                        // the window that is actually displayed.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                // Redraws with the current range after the form closes, so the
                                // widget includes any newly entered rows.
                                updateWidgetLimited(start, end);
                            }
                        });
                    }
                    if (menuItem.getTitle().equals("Refresh Data Source")) {
                        // The boolean result of sync is ignored here; sync gives its own progress
                        // feedback.
                        sync();
                    }
                    return true;
                }
            });
            popup.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu resource is chosen by theme, and both variants must define the feedback,
        // settings and breadcrumb ids checked above.
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_share_dark, menu);
        } else {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_share, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is granted, it takes a screenshot named after the widget's
     * capitalized category and opens a share chooser. Otherwise it requests the permission with
     * request code 1, which onRequestPermissionsResult checks for.
     */
    public void isStoragePermissionGrantedExpandedView() {
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission is granted");

            // Installs an empty VM policy. This drops any VM checks set before it, including the
            // detection of file Uris sent outside the app, so the stream extra below can be
            // shared.
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);

            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, new ImportExportUtils(getApplicationContext(), this).takeScreenshot(StringUtils.capitalize(dashboardPages.getDashboards().get(0).get(index).getCategory())));
            intentShareFile.setType("*/*");
            startActivity(Intent.createChooser(intentShareFile, null));

        } else {
            Log.v(TAG, "Permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 71 comes from the settings screen. A new DashboardPages replaces the old one before
        // redrawing, so the widget is looked up again after its settings may have changed.
        if (requestCode == 71) {
            dashboardPages = new DashboardPages(this);
            updateWidgetLimited(start, end);
        }
        // Only a successful pick under ConnectionsActivity's file-pick code is handled. The
        // screenshot is written to the path resolved from the returned Intent, and any failure
        // shows a long toast.
        if (requestCode == ConnectionsActivity.PICKFILE_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                ImportExportUtils importExportUtils = new ImportExportUtils(getApplicationContext(), this);
                importExportUtils.takeScreenshot(StringUtils.capitalize(dashboardPages.getDashboards().get(0).get(index).getCategory()), importExportUtils.getRealPath(data));
            } catch (final Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to export DB", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this always opens the dashboard screen and finishes
        // this activity; the toolbar's up arrow follows the same path.
        super.onBackPressed();
        final Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 with its first result granted leads to sharing, which repeats the
        // steps of isStoragePermissionGrantedExpandedView.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {

            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);

            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, new ImportExportUtils(getApplicationContext(), this).takeScreenshot(StringUtils.capitalize(dashboardPages.getDashboards().get(0).get(index).getCategory())));
            intentShareFile.setType("*/*");
            startActivity(Intent.createChooser(intentShareFile, null));
        }
    }

    @Override
    public void onClick(final View v) {
        // Each range button underlines itself, clears the other three, and sets a range that ends
        // now and starts 1, 7, 30 or 365 days earlier. For example, Week pressed at day 10, noon,
        // gives day 3, noon, to day 10, noon.
        switch (v.getId()) {
            case R.id.btnEVDay:
                findViewById(R.id.btnEVDay).setBackground(ContextCompat.getDrawable(this, R.drawable.button_underline));
                findViewById(R.id.btnEVWeek).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                findViewById(R.id.btnEVMonth).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                findViewById(R.id.btnEVYear).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                // cStart is copied from end before the subtraction, so both bounds come from the
                // same instant and the span is exact.
                end = new Date();
                cEnd.setTime(end);
                cStart.setTime(end);
                cStart.add(Calendar.DAY_OF_MONTH, -1);
                start = cStart.getTime();
                updateWidgetLimited(start, end);
                break;
            case R.id.btnEVWeek:
                findViewById(R.id.btnEVDay).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                findViewById(R.id.btnEVWeek).setBackground(ContextCompat.getDrawable(this, R.drawable.button_underline));
                findViewById(R.id.btnEVMonth).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                findViewById(R.id.btnEVYear).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                end = new Date();
                cEnd.setTime(end);
                cStart.setTime(end);
                cStart.add(Calendar.DAY_OF_MONTH, -7);
                start = cStart.getTime();
                updateWidgetLimited(start, end);
                break;
            case R.id.btnEVMonth:
                findViewById(R.id.btnEVDay).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                findViewById(R.id.btnEVWeek).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                findViewById(R.id.btnEVMonth).setBackground(ContextCompat.getDrawable(this, R.drawable.button_underline));
                findViewById(R.id.btnEVYear).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                end = new Date();
                cEnd.setTime(end);
                cStart.setTime(end);
                cStart.add(Calendar.DAY_OF_MONTH, -30);
                start = cStart.getTime();
                updateWidgetLimited(start, end);
                break;
            case R.id.btnEVYear:
                findViewById(R.id.btnEVDay).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                findViewById(R.id.btnEVWeek).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                findViewById(R.id.btnEVMonth).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
                findViewById(R.id.btnEVYear).setBackground(ContextCompat.getDrawable(this, R.drawable.button_underline));
                end = new Date();
                cEnd.setTime(end);
                cStart.setTime(end);
                cStart.add(Calendar.DAY_OF_MONTH, -365);
                start = cStart.getTime();
                updateWidgetLimited(start, end);
                break;
            // Each arrow moves the range by its own length in days, as DateConversion.daysBetween
            // computes it: left moves it earlier and right moves it later. shiftDate clamps any
            // move past the present.
            case R.id.btnExpandedViewLeft:
                Log.e(TAG, "Days between Dates:" + DateConversion.daysBetween(start, end));
                shiftDate(-DateConversion.daysBetween(start, end));
                break;
            case R.id.btnExpandedViewRight:
                Log.e(TAG, "Days between Dates:" + DateConversion.daysBetween(start, end));
                shiftDate(DateConversion.daysBetween(start, end));
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded before setContentView because the theme value picks the layout.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_expanded_view_dark);
        } else {
            setContentView(R.layout.activity_expanded_view);
        }

        final BottomNavigationView navigation = findViewById(R.id.nav_view_bot_ExpandedView);
        NavView.populateBottomNav(getApplicationContext(), this, navigation);

        navigationView = findViewById(R.id.nav_view_expanded_view);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        // Analytics collection follows the CRASH_REPORT preference and is off when the preference
        // is unset.
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        mTopToolbar = findViewById(R.id.toolbarExpandedView);
        drawerLayout = findViewById(R.id.activity_expanded_view);
        // The toggle is attached to the drawer and synced before the toolbar becomes the action
        // bar.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            // This placeholder title is replaced below by the widget's name once the index is
            // known.
            getSupportActionBar().setTitle("Expanded View");
        }
        // The toolbar's navigation icon acts as back, which goes to the dashboard screen.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        // Created before the index is read, because every widget lookup below goes through it.
        dashboardPages = new DashboardPages(this);

        txtExpandedViewDate = findViewById(R.id.txtExpandedViewDate);
        // Tapping the date label opens a themed two-date picker; setSingle(false) asks for a range
        // instead of one day.
        txtExpandedViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int colorBackground;
                int colorTextColor;
                if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                    colorBackground = ContextCompat.getColor(ExpandedViewActivity.this, R.color.colorBtnBackgroundDark);
                    colorTextColor = ContextCompat.getColor(ExpandedViewActivity.this, R.color.colorTxtMainDark);
                } else {
                    colorBackground = ContextCompat.getColor(ExpandedViewActivity.this, R.color.colorBtnBackground);
                    colorTextColor = ContextCompat.getColor(ExpandedViewActivity.this, R.color.colorTxtMain);
                }
                final SlyCalendarDialog slyCalendarDialog = new SlyCalendarDialog();
                slyCalendarDialog.setSingle(false);
                slyCalendarDialog.setBackgroundColor(colorBackground);
                slyCalendarDialog.setTextColor(colorTextColor);
                slyCalendarDialog.setCallback(new SlyCalendarDialog.Callback() {
                    @Override
                    public void onDataSelected(final Calendar firstDate, final Calendar secondDate, final int hours, final int minutes) {
                        // Both dates are required. Both calendars are set from the picked dates so
                        // the arrows shift from this range. The picked hours and minutes are not
                        // used.
                        if (firstDate != null && secondDate != null) {
                            start = firstDate.getTime();
                            end = secondDate.getTime();
                            cStart.setTime(start);
                            cEnd.setTime(end);
                            updateWidgetLimited(start, end);
                        } else {
                            Message.message(ExpandedViewActivity.this, "Must pick two dates");
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelled
                    }
                });
                slyCalendarDialog.show(getSupportFragmentManager(), "TAG_SLYCALENDAR");
            }
        });

        SVExpandedView = findViewById(R.id.SVExpandedView);
        LLExpandedView = findViewById(R.id.LLExpandedView);

        index = getIntent().getIntExtra("Widget Index", -1);

        // The return after finish() stops the lookups below from running with index -1.
        if (index == -1) {
            Message.message(this, "Unable to open expanded view of widget");
            finish();
            return;
        }

        counterLabel = getIntent().getStringExtra("Label");

        // The TypeToken supplies the target type for Gson's JSON parsing.
        domainProgramMetaData = (DomainProgramMetaData) new Gson().fromJson(getIntent().getStringExtra("DomainProgramMetaData"), new TypeToken<DomainProgramMetaData>() {
        }.getType());

        context = this;
        viewDialog = new ViewDialog(this);

        //Label is set to the name of the widget capitalized
        getSupportActionBar().setTitle(StringUtils.capitalize(dashboardPages.getDashboards().get(0).get(index).getName()));
        // Disable
        if (!dashboardPages.getDashboards().get(0).get(index).getName().equals("Daily App Usage") && (dashboardPages.getDashboards().get(0).get(index).getTags().contains("Grouped by Day") || StringUtils.lowerCase(dashboardPages.getDashboards().get(0).get(index).getName()).contains("summary") || StringUtils.lowerCase(dashboardPages.getDashboards().get(0).get(index).getTable()).contains("summary") || StringUtils.lowerCase(dashboardPages.getDashboards().get(0).get(index).getTable()).contains("summary"))) {
            // Hides and disables the Day button for widgets tagged "Grouped by Day", or whose name
            // or table contains "summary" in any letter case, unless the widget is named "Daily
            // App Usage".
            findViewById(R.id.btnEVDay).setVisibility(View.GONE);
            findViewById(R.id.btnEVDay).setEnabled(false);
        }

        // This widget hides the whole date row, which removes the range buttons, arrows and date
        // label from view.
        if (dashboardPages.getDashboards().get(0).get(index).getName().equals("Group Fitness Challenge")) {
            findViewById(R.id.LLEVDate).setVisibility(View.GONE);
        }

        //By default the week button is selected
        findViewById(R.id.btnEVDay).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
        findViewById(R.id.btnEVWeek).setBackground(ContextCompat.getDrawable(this, R.drawable.button_underline));
        findViewById(R.id.btnEVMonth).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
        findViewById(R.id.btnEVYear).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));

        // The starting range is the last 7 days ending now, which matches the Week underline set
        // just above.
        end = new Date();
        cEnd.setTime(end);
        cStart.setTime(end);
        cStart.add(Calendar.DAY_OF_MONTH, -7);
        start = cStart.getTime();

        // First draw; later redraws come only from user actions and results.
        updateWidgetLimited(start, end);
    }

    /**
     * Returns true once the work is queued and the refresh thread has started, or false if any
     * setup step throws. Each worker name is queued with REPLACE: as periodic work when
     * ConnectionsActivity reports it as scheduled, and as one-time work otherwise.
     */
    public boolean sync() {
        try {
            // Called before the static periodic and one-time requests on ConnectionsActivity are
            // read below.
            ConnectionsActivity.initWorkers();
            WorkManager workManager = WorkManager.getInstance(getApplicationContext());

            //update the work if its already running.
            if (ConnectionsActivity.isWorkScheduled(this, "AnalyticsWorker")) {
                workManager.enqueueUniquePeriodicWork("AnalyticsWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerPeriodic);
            } else {
                workManager.enqueueUniqueWork("AnalyticsWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerOne);
            }

            // Registers a screen on/off receiver on the application context only when the static
            // registerflag is false and digital-activity access is enabled. A failed registration
            // is printed, and the rest of the sync continues.
            if (!ScreenTimeBroadcastReceiver.registerflag && preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                try {
                    ScreenTimeBroadcastReceiver cr = new ScreenTimeBroadcastReceiver();
                    IntentFilter iF = new IntentFilter();
                    iF.addAction(Intent.ACTION_SCREEN_ON);
                    iF.addAction(Intent.ACTION_SCREEN_OFF);
                    Log.d("Settings-ScreenTime: ", "Registering Receiver");
                    this.getApplicationContext().registerReceiver(cr, iF);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (ConnectionsActivity.isWorkScheduled(this, "FitWorker")) {
                workManager.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerPeriodic);
            } else {
                workManager.enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerOne);
            }

            if (ConnectionsActivity.isWorkScheduled(this, "LocationWorker")) {
                workManager.enqueueUniquePeriodicWork("LocationWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerPeriodic);
            } else {
                workManager.enqueueUniqueWork("LocationWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerOne);
            }

            // Runs the refresh off the UI thread and posts the toast and dialog to the UI thread.
            // Because updateWidgetLimited starts its own thread, this call returns at once.
            new Thread() {
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message.message(getApplicationContext(), "Fetching Data and Refreshing Widget");
                                viewDialog.showDialog();
                            }
                        });

                        //update the widget to have up to date data
                        updateWidgetLimited(start, end);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewDialog.hideDialog();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds amount days to both calendars. If either bound moves past now, it resets to the 7 days
     * ending now and re-underlines Week. For example, with now at day 10, a range from day 0 to
     * day 7 shifted by 7 becomes day 7 to day 14; its end is past now, so it resets to day 3 to
     * day 10.
     */
    public void shiftDate(int amount) {
        // Formats with the default locale and time zone, for example "03 Mar 2024".
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Date now = new Date();
        cStart.add(Calendar.DAY_OF_MONTH, amount);
        cEnd.add(Calendar.DAY_OF_MONTH, amount);
        String dateChange = sdf.format(cStart.getTime()) + " - " + sdf.format(cEnd.getTime());
        Log.e(TAG, "Before" + dateChange);
        // The check compares millisecond timestamps with the current time, so a bound even a
        // moment past now triggers the reset.
        if (cStart.getTimeInMillis() > now.getTime() || cEnd.getTimeInMillis() > now.getTime()) {
            cStart.setTime(now);
            cStart.add(Calendar.DAY_OF_MONTH, -7);
            findViewById(R.id.btnEVDay).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
            findViewById(R.id.btnEVWeek).setBackground(ContextCompat.getDrawable(this, R.drawable.button_underline));
            findViewById(R.id.btnEVMonth).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
            findViewById(R.id.btnEVYear).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
            cEnd.setTime(now);
        }
        // The fields are copied from the calendars after any reset, so start, end and the label
        // all show the same final range.
        start = cStart.getTime();
        end = cEnd.getTime();
        updateWidgetLimited(start, end);
        dateChange = sdf.format(cStart.getTime()) + " - " + sdf.format(cEnd.getTime());
        Log.e(TAG, "After" + dateChange);
        txtExpandedViewDate.setText(dateChange);
    }

    /**
     * Each call starts a new thread. On the UI thread it shows the dialog, sets the date label and
     * clears the old layout. It then builds the chart on the worker thread and swaps it into the
     * scroll view on the UI thread. Runnables posted from one thread run on the UI thread in the
     * order they were posted, so clearing comes before swapping.
     */
    public void updateWidgetLimited(final Date start, final Date end) {
        new Thread() {
            public void run() {
                ExpandedViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewDialog.showDialog();
                    }
                });
                try {
                    // A local formatter per call; it is captured by the runnable below.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtExpandedViewDate.setText(sdf.format(start) + " - " + sdf.format(end));
                            txtExpandedViewDate.setGravity(Gravity.CENTER);
                            txtExpandedViewDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            try {
                                LLExpandedView.removeAllViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Gives this worker thread a Looper. Looper.prepare() throws if the thread
                    // already has one, hence the check.
                    if (Looper.myLooper() == null) {
                        // Its currently null
                        Looper.prepare();
                    }

                    // Replaces the shared static DashboardActivity.charts with an instance bound
                    // to this activity before createChart receives it.
                    DashboardActivity.charts = new Charts(ExpandedViewActivity.this);

                    // Builds the chart for this index over the given range, still on the worker
                    // thread. Only the swap into views happens on the UI thread.
                    final LinearLayout widgetLL = dashboardPages.getDashboards().get(0).get(index).createChart(ExpandedViewActivity.this, DashboardActivity.charts, index, start, end, counterLabel, domainProgramMetaData);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The field now points to the newly built layout. The next call's
                                // removeAllViews therefore clears this layout, not the one from
                                // the layout file.
                                LLExpandedView = widgetLL;
                                LLExpandedView.setOrientation(LinearLayout.VERTICAL);
                                //Removes the long click listener of the chart
                                LLExpandedView.getChildAt(0).setOnLongClickListener(null);
                                SVExpandedView.removeAllViews();
                                SVExpandedView.addView(LLExpandedView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when createChart throws, so the progress dialog never stays on
                    // screen after a failed redraw.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                viewDialog.hideDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
