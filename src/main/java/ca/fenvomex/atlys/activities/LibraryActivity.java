/*
 * Shows a catalogue of widgets, filtered by type and by whether they already sit on a dashboard,
 * and lets the user switch between four type tabs. onCreate reads the full widget list as JSON
 * from encrypted preferences. Each tab tap, and the first load, passes that list through
 * filterWidget and then displayWidgets. displayWidgets builds the adapter on a worker thread and
 * posts view changes back to the UI thread. The activity also handles the results of activity and
 * permission requests by scheduling named background work, one-time or periodic depending on the
 * sync preference.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmHealth;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.overlays.ViewDialog;
import ca.fenvomex.atlys.viewElements.CustomListViewAdapterLibrary;
import ca.fenvomex.atlys.viewElements.EqualSpacingItemDecoration;
import ca.fenvomex.atlys.viewElements.LibraryWidgetAdapter;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;
import ca.fenvomex.atlys.worker.FitWorker;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Objects;

public class LibraryActivity extends AppCompatActivity implements View.OnClickListener{

    /*  Declarations */
    public String TAG = "Library Activity";
    /**
     * Drawer menu, filled by NavView.populateNav in onCreate.
     */
    public NavigationView navigationView;
    /*layout view*/
    public Toolbar mTopToolbar;
    /**
     * Root drawer; the toggle below opens it from the toolbar home icon.
     */
    public DrawerLayout drawerLayout;
    /*Preference Manager*/
    public SharedPreferences preferences;
    /*Library*/
    public TextView txtLibraryReports, txtLibraryPrograms, txtLibraryWidgets, txtLibraryTools;
    /**
     * allWidgetArrayList holds every widget parsed from preferences and is never changed after
     * onCreate, so each filter starts from the full list.
     */
    public ArrayList<Widget> allWidgetArrayList, currentFilterWidget;
    public ArrayList<String> currentFilterString;
    public CustomListViewAdapterLibrary customListViewAdapterLibrary;
    public LibraryWidgetAdapter libraryWidgetAdapter;
    /**
     * Screen size in pixels, read from the default display in onCreate.
     */
    public int height, width;
    public ActionBarDrawerToggle toggle;
    /**
     * Replaced by a fresh instance on each displayWidgets call, so the already-placed check reads
     * the current dashboards.
     */
    public DashboardPages dashboardPages;
    public ViewDialog viewDialog;
    /**
     * Meta type of the selected tab; it starts as "Widget" and must exactly match
     * Widget.getMetaType to pass filterWidget.
     */
    public String currentType;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is handled only on success; a cancel with code 1 falls through to the
        // toast branch below.
        if (resultCode == RESULT_OK && requestCode == 1) {
            FitWorker.readData(this, new RealmHealth(this));
        }

        // A cancelled request 51 still schedules the analytics work, while any other cancelled
        // code only logs and shows a toast.
        if (resultCode == RESULT_CANCELED) {
            if(requestCode == 51)
            {
                WorkManager worker = WorkManagerImpl.getInstance(LibraryActivity.this);
                // The sync preference defaults to true, so with no stored value the periodic
                // request is used. REPLACE under the fixed name "AnalyticsWorker" keeps only one
                // such job queued.
                if(!preferences.getBoolean(Constants.SYNC_FREQUENCY, true))
                {
                    worker.enqueueUniqueWork("AnalyticsWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerOne);
                }
                else
                {
                    worker.enqueueUniquePeriodicWork("AnalyticsWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerPeriodic);
                }
            }
            else {
                Log.e("GoogleFit", "RESULT_CANCELED");
                Toast.makeText(this, "Google Fit: RESULT_CANCELED", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        Log.i(TAG, "onRequestPermissionResult");

        try {
            // An empty grantResults array makes this index throw; the catch below swallows it, so
            // no work is scheduled.
            int result = grantResults[0];

            // Only request code 52 with a granted first permission schedules the location work,
            // using the same one-time or periodic choice as the analytics work.
            if(requestCode==52 && result == PackageManager.PERMISSION_GRANTED) {
                WorkManager worker = WorkManagerImpl.getInstance(LibraryActivity.this);
                if(!preferences.getBoolean(Constants.SYNC_FREQUENCY, true))
                {
                    worker.enqueueUniqueWork("LocationWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerOne);
                }
                else
                {
                    worker.enqueueUniquePeriodicWork("LocationWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerPeriodic);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread each call and shows a loading dialog around the work. Rapid tab taps
     * can start overlapping threads, and whichever finishes last sets the adapter.
     */
    public void displayWidgets(final ArrayList<Widget> widgets) {
        new Thread() {
            @Override
            public void run() {
                dashboardPages = new DashboardPages(LibraryActivity.this);
                runOnUiThread(new Runnable() {
                    public void run() {
                        viewDialog.showDialog();
                    }
                });

                try {

                    final RecyclerView layoutList = findViewById(R.id.LibraryLLScroll);
                    layoutList.setHasFixedSize(false);
                    ArrayList<Widget> filteredWidgetList = new ArrayList<>();

                    // Skip widgets already placed on a dashboard
                    for (int i = 0; i < widgets.size(); i++) {
                        // For example, with three widgets where the second is already on a
                        // dashboard, the adapter receives only the first and third.
                        if (!DashboardPages.checkForWidget(dashboardPages, widgets.get(i))) {
                            filteredWidgetList.add(widgets.get(i));
                        }
                    }

                    // The item layout follows the stored theme, the same key that chose the
                    // activity layout in onCreate.
                    if (preferences.getString(ca.fenvomex.atlys.domain.model.Constants.APP_THEME, "Light").equals("Dark")) {
                        libraryWidgetAdapter = new LibraryWidgetAdapter(LibraryActivity.this, R.layout.library_item_dark, filteredWidgetList);
                    } else {
                        libraryWidgetAdapter = new LibraryWidgetAdapter(LibraryActivity.this, R.layout.library_item, filteredWidgetList);
                    }

                    // Posted so the RecyclerView is touched only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            layoutList.removeAllViews();
                            layoutList.setAdapter(libraryWidgetAdapter);
                            // The layout manager and spacing decoration are added only on the
                            // first call. Adding the decoration again would stack the 16 spacing
                            // on every refresh.
                            if (layoutList.getLayoutManager() == null)
                                layoutList.setLayoutManager(new LinearLayoutManager(LibraryActivity.this));
                            if (layoutList.getItemDecorationCount() == 0) {
                                layoutList.addItemDecoration(new EqualSpacingItemDecoration(16));
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Posted after the adapter runnable, so the dialog hides after the list is set. It
                // also runs when the try block threw.
                runOnUiThread(new Runnable() {
                    public void run() {
                        viewDialog.hideDialog();
                    }
                });
            }
        }.start();

    }

    /**
     * Returns a new list of widgets whose meta type equals type, keeping the input order. If an
     * exception is thrown, for instance a widget with a null meta type, the loop stops and the
     * matches found so far are returned.
     */
    public ArrayList<Widget> filterWidget(ArrayList<Widget> widgetArrayList, String type){
            ArrayList<Widget> filteredList = new ArrayList<>();
            try{
                for (Widget widget : widgetArrayList) {
                    if (widget.getMetaType().equals(type)){
                        filteredList.add(widget);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return filteredList;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, a new LibraryActivity is started and this one finished,
        // so back reopens the library instead of leaving it.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), LibraryActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each tab sets currentType and colours the chosen tab with the main text colour and the
        // other three as inactive, using the dark or light palette. Control then falls to the
        // refilter after the switch.
        switch (v.getId()){
            case R.id.txtLibraryReports:
                currentType = "Report";
                if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                    txtLibraryReports.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                    txtLibraryWidgets.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                    txtLibraryPrograms.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                    txtLibraryTools.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                }else{
                    txtLibraryReports.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                    txtLibraryWidgets.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                    txtLibraryPrograms.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                    txtLibraryTools.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                }
                break;
            case R.id.txtLibraryPrograms:
                currentType = "Program";
                if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                    txtLibraryReports.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                    txtLibraryWidgets.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                    txtLibraryPrograms.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                    txtLibraryTools.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                }else{
                    txtLibraryReports.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                    txtLibraryWidgets.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                    txtLibraryPrograms.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                    txtLibraryTools.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                }
                break;
            case R.id.txtLibraryWidgets:
                currentType = "Widget";
                if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                    txtLibraryReports.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                    txtLibraryWidgets.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                    txtLibraryPrograms.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                    txtLibraryTools.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                }else{
                    txtLibraryReports.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                    txtLibraryWidgets.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                    txtLibraryPrograms.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                    txtLibraryTools.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                }
                break;
            case R.id.txtLibraryTools:
                currentType = "Tool";
                if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                    txtLibraryReports.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                    txtLibraryWidgets.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                    txtLibraryPrograms.setTextColor(ContextCompat.getColor(this,R.color.colorAccentInactive));
                    txtLibraryTools.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
                }else{
                    txtLibraryReports.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                    txtLibraryWidgets.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                    txtLibraryPrograms.setTextColor(ContextCompat.getColor(this,R.color.colorBtnInactive));
                    txtLibraryTools.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
                }
                break;
            // Opens an external form in a browser and returns without refiltering, as does any
            // unknown view.
            case R.id.btnLibraryIdea:
                Uri airTable = Uri.parse("https://forms.example/library-ideas");
                startActivity(new Intent(Intent.ACTION_VIEW, airTable));
                return;
            default:
                return;
        }
        // Refilters the full list for the new type and redraws the list.
        displayWidgets(filterWidget(Objects.requireNonNull(allWidgetArrayList), currentType));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before setContentView, because the stored theme picks the
        // layout.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_library_dark);
        } else {
            setContentView(R.layout.activity_library);
        }

        /*Firebase Analytics collection*/
        if (preferences.getBoolean(ca.fenvomex.atlys.domain.model.Constants.CRASH_REPORT, false)){
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        }else{
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_Library);
        NavView.populateBottomNav(getApplicationContext(), this, bottomNavigationView);

        // Marks the library entry as the current bottom-navigation item.
        bottomNavigationView.getMenu().findItem(R.id.navigation_library).setCheckable(true);
        bottomNavigationView.getMenu().findItem(R.id.navigation_library).setChecked(true);

        //navigation view items
        navigationView =  findViewById(R.id.nav_view_library);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        /*Toolbar*/
        mTopToolbar =  findViewById(R.id.toolbarLibrary);

        /*Drawer Nav*/
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_library);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toggle's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();

        /*ViewHelper*/
        dashboardPages = new DashboardPages(getApplicationContext());
        viewDialog = new ViewDialog(this);

        currentType = "Widget";
        // A long press clears every dashboard and redraws, so widgets that were hidden because
        // they were placed become listed again. Returning false leaves the event unconsumed.
        mTopToolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dashboardPages.clearAllDashboards();
                displayWidgets(filterWidget(Objects.requireNonNull(allWidgetArrayList), currentType));
                return false;
            }
        });

        setSupportActionBar( mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(ca.fenvomex.atlys.domain.model.Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_menu_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_menu));
            }
            getSupportActionBar().setTitle("Library");
        }

        /*Widgets*/
        txtLibraryReports = findViewById(R.id.txtLibraryReports);
        txtLibraryPrograms =  findViewById(R.id.txtLibraryPrograms);
        txtLibraryWidgets =  findViewById(R.id.txtLibraryWidgets);
        txtLibraryTools = findViewById(R.id.txtLibraryTools);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        // If no list is stored, the default is the JSON of an empty list, which parses to an empty
        // ArrayList.
        String json = preferences.getString(Constants.ALL_WIDGETS, new Gson().toJson(new ArrayList<Widget>()));
        allWidgetArrayList = new Gson().fromJson(json, new TypeToken<ArrayList<Widget>>() {
        }.getType());

        // requireNonNull throws here if the JSON parsed to null; otherwise the first display uses
        // the initial "Widget" type.
        displayWidgets(filterWidget(Objects.requireNonNull(allWidgetArrayList), currentType));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The feedback menu variant is chosen by the same theme preference.
        if (preferences.getString(ca.fenvomex.atlys.domain.model.Constants.APP_THEME, "Light").equals("Dark")) {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_dark, menu);
        } else {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();    //Navigation drawer
        // The drawer toggle gets first claim so the home icon opens the drawer; the feedback item
        // opens the help centre.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }else if(id == R.id.navigation_feedback)
        {
            startActivity(new Intent(this, HelpCenterActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
