/*
 * Shows the user's stored data tables as cards in four flex sections (health, digital activity,
 * location, other) and offers actions for each table: delete, insert, CSV export and share,
 * import, and opening a raw data browser. fillTable rebuilds the screen off the UI thread. It gets
 * the table list from dataSetUtils, builds one card per table in parallel with fillDataFiles,
 * waits for every card, then places each card on the UI thread by its table label. That label is
 * the key shared by the card, the popup actions, the delete and export switches and the section
 * grouping. Sync, from the toolbar or a swipe, re-enqueues the WorkManager jobs and then rebuilds
 * the cards.
 */
package ca.fenvomex.atlys.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmApps;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.dao.RealmFitnessChallenge;
import ca.fenvomex.atlys.data.dao.RealmGoal;
import ca.fenvomex.atlys.data.dao.RealmHealth;
import ca.fenvomex.atlys.data.dao.RealmLocation;
import ca.fenvomex.atlys.data.dao.RealmPhone;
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
import ca.fenvomex.atlys.viewElements.OnSwipeTouchListener;
import ca.fenvomex.atlys.worker.ScreenTimeBroadcastReceiver;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as its own View.OnClickListener, with onClick routing by view id to other screens. Setup
 * happens in onCreate, and every refresh of the card sections goes through fillTable.
 */
public class DataSetsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Consulted first in onOptionsItemSelected, so the home button opens or closes the drawer
     * before any other menu handling.
     */
    public ActionBarDrawerToggle toggle;
    public NavigationView navigationView;
    public Toolbar mTopToolbar;
    public DrawerLayout drawerLayout;
    public FlexboxLayout flexDataSetHealth,flexDataSetDigitalActivity,flexDataSetLocation,flexDataSetOther;
    public TextView txtControlPrimary,txtControlSecondary,txtControlTertiary;
    public String TAG = "DataSetsActivity";
    public String m_Text ="";
    public ScrollView SVDataSet;
    /**
     * Screen size in raw pixels, read once in onCreate. fillDataFiles derives card widths from
     * width, so it must be set before the first fillTable call, and onStart runs only after
     * onCreate has set it.
     */
    public int height;
    public int width;

    public Timer mTimer1;
    public TimerTask mTt1;
    public Handler mTimerHandler = new Handler();
    /**
     * Loaded first in onCreate. The theme choice ("Dark" against the default "Light"), the
     * digital-activity access flag and the crash-report flag are all read from it, so nothing may
     * touch it before onCreate.
     */
    public SharedPreferences preferences;
    /**
     * When false, cards whose table reports no data are set to GONE. The breadcrumb menu flips it
     * and calls fillTable to rebuild every card.
     */
    public boolean showEmptyTables = false;
    /**
     * Carries the table label across the storage permission request, because
     * onRequestPermissionsResult gets only the request code and still has to know which table to
     * export.
     */
    public String currentSource;
    /**
     * Created at the end of onCreate. It supplies the table list for fillTable and each table's
     * last-update value for fillDataFiles.
     */
    public DataSetUtils dataSetUtils;

    /**
     * Builds the action menu for one card. source is the label shown on that card and drives every
     * action, so a label outside the known set falls into the default branch of the delete switch
     * and of exportAsTable.
     */
    public void createPopup(String source, View v) {
        PopupMenu popup = new PopupMenu(this,v);
        // Finds the popup's declared field named mPopup by reflection and calls
        // setForceShowIcon(true) on it so menu icons are drawn. Any reflection failure is only
        // printed, and the popup still opens without forced icons.
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", Boolean.TYPE);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.data_set_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Deletion takes two steps: this item only opens a confirmation
                            // dialog, and the table is dropped only from its positive button.
                            case R.id.menu_data_set_delete_data:
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DataSetsActivity.this, R.style.AlertDialogCustom);
                                    builder.setTitle("Delete Table");

                                    builder.setMessage("Are you sure you want to delete "+source.toLowerCase()+ " data");

                                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                Class tableToDrop;
                                                // Maps the display label to the model class whose
                                                // table is dropped. The set of labels must match the
                                                // export switch and the grouping in fillTable, or a
                                                // table can be shown but not deleted. An unknown
                                                // label shows the failure toast and returns before
                                                // anything is dropped.
                                                switch (source) {
                                                    case "Screen Time":
                                                        tableToDrop =  DomainPhoneActivity.class;
                                                        break;
                                                    case "App Usage":
                                                        tableToDrop = DomainApps.class;
                                                        break;
                                                    case "Google Fit":
                                                        tableToDrop = DomainHealth.class;
                                                        break;
                                                    case "Location":
                                                        tableToDrop = DomainLocation.class;
                                                        break;
                                                    case "Route":
                                                        tableToDrop = DomainRoute.class;
                                                        break;
                                                    case "Custom Counter":
                                                        tableToDrop =  DomainCounter.class;
                                                        break;
                                                    case "Travel Mode":
                                                        tableToDrop = DomainTravelMode.class;
                                                        break;
                                                    case "Steps":
                                                        tableToDrop =  DomainSummarySteps.class;
                                                        break;
                                                    case "Calories":
                                                        tableToDrop = DomainSummaryCalories.class;
                                                        break;
                                                    case "Sleep":
                                                        tableToDrop = DomainSummarySleep.class;
                                                        break;
                                                    case "Heart Rate":
                                                        tableToDrop = DomainSummaryHeartRate.class;
                                                        break;
                                                    case "Weight":
                                                        tableToDrop = DomainSummaryWeight.class;
                                                        break;
                                                    case "Screen Time Summary":
                                                        tableToDrop =  DomainSummaryScreenTime.class;
                                                        break;
                                                    case "App Usage Summary":
                                                        tableToDrop = DomainSummaryAppUsage.class;
                                                        break;
                                                    case "Health Goal Tracker":
                                                        tableToDrop = DomainGoal.class;
                                                        break;
                                                    case "Group Fitness":
                                                        tableToDrop =  DomainFitnessChallenge.class;
                                                        break;
                                                    case "Program Metadata":
                                                        tableToDrop =  DomainProgramMetaData.class;
                                                        break;
                                                    default:
                                                        Toast.makeText(getApplicationContext(), "Table Unsuccessfully Deleted", Toast.LENGTH_SHORT).show();
                                                        return;

                                                }
                                                // An exception from the drop lands in the catch
                                                // below and shows the failure toast instead of the
                                                // success one. On success a fresh copy of this
                                                // screen is started, so the cards show the emptied
                                                // table.
                                                BasicRealm.dropTable(tableToDrop);
                                                Toast.makeText(getApplicationContext(), "Table Successfully Deleted", Toast.LENGTH_SHORT).show();
                                                Intent intent2 = new Intent(DataSetsActivity.this, DataSetsActivity.class);
                                                startActivity(intent2);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(getApplicationContext(), "Table Unsuccessfully Deleted", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // A null listener makes No just dismiss the dialog without
                                    // changing anything.
                                    builder.setNegativeButton(android.R.string.no, null);
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Error Purging Database", Toast.LENGTH_SHORT).show();
                                }

                                break;

                            case R.id.menu_data_set_insert_data:

                                // Passes a new random UUID, false and the card's label. The
                                // full-window size is applied after show(), and dismissing the
                                // overlay starts a fresh copy of this screen so the card reflects
                                // any inserted rows.
                                Dialog dialog = new InsertEditOverlay(DataSetsActivity.this, false, UUID.randomUUID().toString(), source);
                                dialog.show();

                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Intent intent2 = new Intent(DataSetsActivity.this.getApplicationContext(), DataSetsActivity.class);
                                        startActivity(intent2);
                                    }
                                });
                                break;

                            case R.id.menu_data_set_export_csv:

                                // Export goes through the permission check. It either exports at
                                // once on a background thread or requests the permission and
                                // finishes the export in onRequestPermissionsResult.
                                isStoragePermissionGrantedTable(source);

                                break;

                            case R.id.menu_data_set_import_data:
                                // Import is handed to another screen, which receives the table
                                // label under the extra key "Current Source".
                                Intent intent = new Intent(getApplicationContext(), ImportDataSetActivity.class);
                                intent.putExtra("Current Source", source);
                                startActivity(intent);
                                break;

                            default:
                                break;
                        }
                        // Returns true for every item, unknown ids included, so the click always
                        // counts as handled.
                        return true;
                    }
                });

        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item){
        int id = item.getItemId();
        // When the toggle claims the item, it is the home button driving the drawer, and no
        // further handling is wanted.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        if(id == R.id.navigation_feedback) {

            Intent intent = new Intent(this, HelpCenterActivity.class);
            startActivity(intent);
            return true;
        }
        if(id == R.id.navigation_sync) {
            // isSyncDisabled is a static flag on DashboardActivity, so a sync started on either
            // screen blocks the other for the same period.
            if(DashboardActivity.isSyncDisabled){
                Message.message(this,"Syncing is in progress");
                return false;
            }
           else {
                // A helper thread disables the item and sets the flag on the UI thread, sleeps 10
                // seconds off the UI thread, then clears both. This is a fixed cooldown, not a
                // wait for the workers to finish.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            DataSetsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setEnabled(false);
                                    DashboardActivity.isSyncDisabled = true;
                                }
                            });
                            Thread.sleep(10000);
                            DataSetsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setEnabled(true);
                                    DashboardActivity.isSyncDisabled = false;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.start();
                // Runs right away on the UI thread while the cooldown thread is still counting.
                sync();
            }
        }
        if (id == R.id.navigation_breadcrumb) {
            PopupMenu popup = new PopupMenu(this,findViewById(R.id.navigation_breadcrumb));
            try {
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", Boolean.TYPE);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            popup.getMenuInflater().inflate(R.menu.data_sets_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Items are matched by their title text, not by id, so changing a
                            // title in the menu resource stops its branch from running.
                            if(item.getTitle().equals("Show Empty Tables")){
                                // Flipping the flag and calling fillTable rebuilds every card, so
                                // cards with no data are hidden or shown again.
                                if(showEmptyTables){
                                    showEmptyTables = false;
                                }else{
                                    showEmptyTables = true;
                                }
                                fillTable();
                            }
                            if(item.getTitle().equals("Insert Data")){

                                // Passes an empty string as the table label, unlike the insert on
                                // a card. No dismiss listener is set, so this screen is not
                                // rebuilt when the overlay closes.
                                Dialog dialog = new InsertEditOverlay(DataSetsActivity.this, false, UUID.randomUUID().toString(),"");
                                dialog.show();

                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            }
                            if(item.getTitle().equals("Import Database")){

                                // Database import and export each replace this screen, and
                                // finish() removes it from the back stack.
                                Intent intent = new Intent(DataSetsActivity.this, ImportDatabaseActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            if(item.getTitle().equals("Export Database")){

                                Intent intent = new Intent(DataSetsActivity.this, ExportDatabaseActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            return true;
                        }
                    });

            popup.show();

            return true;
        }

        // Ids not matched above reach the default handling, and so does the sync item after it
        // runs.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-enqueues the analytics, fit and location workers, registers the screen on/off receiver if
     * needed, then rebuilds the cards. For each worker name the periodic request is enqueued with
     * REPLACE when isWorkScheduled reports it; otherwise a one-time request replaces any pending
     * unique work of that name. initWorkers runs before the static request fields on
     * ConnectionsActivity are read.
     */
    public void sync(){

        Message.message(this,"Retrieving data from available sources...");


        try {
            ConnectionsActivity.initWorkers();
            WorkManager mWorkManager = WorkManagerImpl.getInstance(getApplicationContext());
            if(ConnectionsActivity.isWorkScheduled(this,"AnalyticsWorker")){
                mWorkManager.enqueueUniquePeriodicWork("AnalyticsWorker", ExistingPeriodicWorkPolicy.REPLACE,ConnectionsActivity.analyticsWorkerPeriodic);
            }else{
                mWorkManager.enqueueUniqueWork("AnalyticsWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerOne);
            }


            // The SCREEN_ON/SCREEN_OFF receiver is registered on the application context only
            // while registerflag is false and digital-activity access is enabled in preferences. A
            // registration failure is printed and does not stop the rest of the sync.
            if (!ScreenTimeBroadcastReceiver.registerflag && preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                try {
                    ScreenTimeBroadcastReceiver mscreenBroadRecTimeback = new ScreenTimeBroadcastReceiver();
                    IntentFilter pointsilter = new IntentFilter();
                    pointsilter.addAction("android.intent.action.SCREEN_ON");
                    pointsilter.addAction("android.intent.action.SCREEN_OFF");
                    Log.d("Settings-ScreenTime: ", "Registering Receiver");
                    getApplicationContext().registerReceiver(mscreenBroadRecTimeback, pointsilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }




            if(ConnectionsActivity.isWorkScheduled(this,"FitWorker")){
                mWorkManager.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerPeriodic);
            }else{
                mWorkManager.enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerOne);
            }


            if(ConnectionsActivity.isWorkScheduled(this,"LocationWorker")){
                mWorkManager.enqueueUniquePeriodicWork("LocationWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerPeriodic);
            }else{
                mWorkManager.enqueueUniqueWork("LocationWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.locationWorkerOne);
            }

            // fillTable already does its work on its own thread, so this thread only launches it.
            // Any exception in the whole sync is printed and swallowed.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        fillTable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Writes one table to a CSV file under filePath and returns it, or null for an unknown label
     * or any exception. The loading dialog is shown and hidden through runOnUiThread so the method
     * works from a background thread, as in isStoragePermissionGrantedTable, and from the UI
     * thread, as in onRequestPermissionsResult.
     */
    public File exportAsTable(String filePath, String source){

        ViewDialog viewDialog = new ViewDialog(DataSetsActivity.this);
        File csvFile;
        try{
            DataSetsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    viewDialog.showDialog();
                }
            });
            // Each label picks the Realm helper for its table, and that helper's dataToCSVFile
            // creates the file. The labels match the delete switch and the grouping in fillTable.
            switch (source) {
                case "Screen Time":
                    RealmPhone mrealmPhoneActivity = new RealmPhone(this);
                     csvFile = mrealmPhoneActivity.dataToCSVFile(filePath);
                    break;
                case "App Usage":
                    RealmApps mrealmApsTable = new RealmApps(this);
                     csvFile = mrealmApsTable.dataToCSVFile(filePath);
                    break;
                case "Google Fit":
                    RealmHealth mrealmHeathData = new RealmHealth(this);
                    csvFile = mrealmHeathData.dataToCSVFile(filePath);
                    break;
                case "Location":
                    RealmLocation mrealmLocation = new RealmLocation(this);
                     csvFile = mrealmLocation.dataToCSVFile(filePath);
                    break;
                case "Route":
                    RealmRoute mrealmRoute = new RealmRoute(this);
                     csvFile = mrealmRoute.dataToCSVFile(filePath);
                    break;
                case "Custom Counter":
                    RealmCounter mrealmCounter = new RealmCounter(this);
                    csvFile = mrealmCounter.dataToCSVFile(filePath);
                    break;
                case "Travel Mode":
                    RealmTravelMode mRealmtravelMode = new RealmTravelMode(this);
                    csvFile = mRealmtravelMode.dataToCSVFile(filePath);
                    break;
                case "Steps":
                    RealmSummarySteps mRealmSummarySteps = new RealmSummarySteps(this);
                    csvFile = mRealmSummarySteps.dataToCSVFile(filePath);
                    break;
                case "Calories":
                    RealmSummaryCalories mRealmSummaryCalories = new RealmSummaryCalories(this);
                    csvFile = mRealmSummaryCalories.dataToCSVFile(filePath);
                    break;
                case "Sleep":
                    RealmSummarySleep mRealmSummarySleep = new RealmSummarySleep(this);
                    csvFile = mRealmSummarySleep.dataToCSVFile(filePath);
                    break;
                case "Heart Rate":
                    RealmSummaryHeartRate mRealmSummaryHeartRate = new RealmSummaryHeartRate(this);
                    csvFile = mRealmSummaryHeartRate.dataToCSVFile(filePath);
                    break;
                case "Weight":
                    RealmSummaryWeight mRealmSummaryWeight = new RealmSummaryWeight(this);
                    csvFile = mRealmSummaryWeight.dataToCSVFile(filePath);
                    break;
                case "App Usage Summary":
                    RealmSummaryAppUsage mRealmSummaryAppUsage = new RealmSummaryAppUsage(this);
                    csvFile = mRealmSummaryAppUsage.dataToCSVFile(filePath);
                    break;
                case "Screen Time Summary":
                    RealmSummaryScreenTime mRealmSummaryScreenTime = new RealmSummaryScreenTime(this);
                    csvFile = mRealmSummaryScreenTime.dataToCSVFile(filePath);
                    break;
                case "Health Goal Tracker":
                    RealmGoal mRealmGoal = new RealmGoal(this);
                    csvFile = mRealmGoal.dataToCSVFile(filePath);
                    break;
                case "Group Fitness":
                    RealmFitnessChallenge mRealmFitness = new RealmFitnessChallenge(this);
                    csvFile = mRealmFitness.dataToCSVFile(filePath);
                    break;
                case "Program Metadata":
                    RealmProgramMetaData mRealmProgramMetaData = new RealmProgramMetaData(this);
                    csvFile = mRealmProgramMetaData.dataToCSVFile(filePath);
                    break;
                default:
                    // Returning inside the try still runs the finally block, so the dialog is
                    // hidden on the unknown-label path too.
                    return null;

            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        finally {
            // Runs after success, an unknown label or an exception alike, so the dialog shown
            // above is always scheduled to close.
            DataSetsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    viewDialog.hideDialog();
                }
            });
        }
        return csvFile;
    }

    /**
     * Builds one card for a table: a label line, a "last updated" line and a menu button, and a
     * tap on the card opens the raw data browser. It is called from fillTable's worker threads, so
     * only the text and visibility change is posted with runOnUiThread. Sizes come from the screen
     * width: with width 1080 the card is 1080/2−100 = 440 px wide and 200 px tall. With 36 px side
     * margins each card takes 512 px, so two fit in a row.
     */
    public LinearLayout fillDataFiles(UserTables mDatum) {

        LinearLayout mainLayout = new LinearLayout(this);

        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(width/2- 100,200);
        ViewCompat.setElevation(mainLayout, 4);
        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            mainLayout.setBackground(getDrawable(R.drawable.card_datasets_dark));
        }else {
            mainLayout.setBackground(getDrawable(R.drawable.card_datasets));
        }
        mainParam.setMargins(36, 12, 36, 12);
        mainLayout.setLayoutParams(mainParam);


        LinearLayout secondaryLayout = new LinearLayout(this);

        secondaryLayout.setOrientation(LinearLayout.VERTICAL);
        secondaryLayout.setGravity(Gravity.START);
        // The text column is width/2−250, which is 150 px narrower than the card and leaves room
        // for the 100 px button. For width 1080 that is 290 px.
        LinearLayout.LayoutParams secondaryParam = new LinearLayout.LayoutParams(width/2 - 250,LinearLayout.LayoutParams.WRAP_CONTENT);
        secondaryParam.setMargins(10, 10, 10, 10);
        secondaryLayout.setLayoutParams(secondaryParam);
        secondaryLayout.setWeightSum(2);

        TextView view = new TextView(this);
        view.setText(mDatum.getTableId());
        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            view.setTextColor(ContextCompat.getColor(this, R.color.colorTxtMainDark));
        }else {
            view.setTextColor(ContextCompat.getColor(this, R.color.colorTxtMain));
        }
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(width / 2 - 250,100);
        view.setLayoutParams(viewParam);
        view.setPadding(20, 0, 0, 0);
        view.setMaxLines(1);
        // Autosizing shrinks a long label from 16 sp down to as little as 1 sp, in 1 sp steps, so
        // it fits the single allowed line.
        view.setAutoSizeTextTypeUniformWithConfiguration(1, 16, 1, 1);

        final TextView updatedView = new TextView(this);

        try {
            // The returned value is used as a time in milliseconds since the epoch: zero means no
            // data and becomes the sentinel −1, otherwise it is subtracted from now. Example: a
            // value 300,000 ms before now gives 300000/60000 = 5, shown as "Updated: 5 mins ago".
            // Integer division truncates first, so 359,999 ms also shows 5. A time in the future
            // gives a negative difference, which is clamped to 0.
            long minutesSinceUpdate = dataSetUtils.updatePermissionsAndLastUpdated(mDatum.getTableId());
            long finalTime;
            if(minutesSinceUpdate == 0){
                finalTime = -1;
            }else {
                Date date = new Date();
                long timeMilli = date.getTime();
                long timeMilli2 = minutesSinceUpdate;
                long timeDifMilli = Math.round((timeMilli - timeMilli2) / (1000 * 60));
                if (timeDifMilli < 0) {
                    timeDifMilli = 0;
                }
                finalTime = timeDifMilli;
            }


            // The −1 sentinel shows "No Data", and unless showEmptyTables is set the whole card is
            // made GONE, which also frees its space in the flex section.
            DataSetsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(finalTime == -1){
                        updatedView.setText("No Data");
                        if(!showEmptyTables){
                            mainLayout.setVisibility(View.GONE);
                        }
                    }else {
                        updatedView.setText("Updated: " + finalTime + " mins ago");
                    }
                }
            });
        }catch (Exception e){
            // If the lookup throws, the second line stays blank and the card stays visible.
            e.printStackTrace();
        }

        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            updatedView.setTextColor(ContextCompat.getColor(this, R.color.colorTxtMainDark));
        }else {
            updatedView.setTextColor(ContextCompat.getColor(this, R.color.colorTxtMain));
        }
        updatedView.setTextSize(10);
        updatedView.setGravity(Gravity.CENTER);
        updatedView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        LinearLayout.LayoutParams UpdatedViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,100);
        updatedView.setAutoSizeTextTypeUniformWithConfiguration(1, 10, 1, 1);
        updatedView.setLayoutParams(UpdatedViewParam);
        updatedView.setMaxLines(1);
        updatedView.setPadding(20, 0, 0, 0);
        updatedView.setAlpha(.5F);

        final ImageButton button = new ImageButton(this);

        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_breadcrumb_dark));
        }else {
            button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_breadcrumb));
        }
        // Opens the action popup for this card's label, anchored at the button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                createPopup(mDatum.getTableId(),button);
            }
        });


        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(100,150);
        buttonParam.weight = 2;
        buttonParam.gravity = Gravity.CENTER;
        button.setLayoutParams(buttonParam);
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
        button.setScaleType(ImageView.ScaleType.FIT_END);

        secondaryLayout.addView(view);
        secondaryLayout.addView(updatedView);
        mainLayout.addView(secondaryLayout);
        mainLayout.addView(button);

        // A tap anywhere else on the card opens the raw data browser with the label under
        // Constants.CURRENT_SOURCE, a different extra key from the one the import action uses.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RawDataBrowserActivity.class);
                intent.putExtra(Constants.CURRENT_SOURCE,mDatum.getTableId());
                startActivity(intent);
            }
        });

        return mainLayout;
    }

    /**
     * Rebuilds all four sections. A background thread clears them and shows the loading dialog on
     * the UI thread, gets the table list and starts one thread per table to build its card. It
     * waits until every slot is filled, then posts each card into its section. The method returns
     * at once, so onStart and sync do not wait for the cards.
     */
    public void fillTable(){
        ViewDialog viewDialog = new ViewDialog(this);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    DataSetsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            flexDataSetHealth.removeAllViews();
                            flexDataSetDigitalActivity.removeAllViews();
                            flexDataSetLocation.removeAllViews();
                            flexDataSetOther.removeAllViews();
                            viewDialog.showDialog();
                        }
                    });

                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                    // The list's size fixes the number of slots, and its order fixes the order of
                    // the cards.
                    ArrayList<UserTables> mData = dataSetUtils.init(false);

                    // One slot per table. Each worker writes only its own index, so the final
                    // order follows mData no matter which thread finishes first.
                    final LinearLayout[] linearLayouts = new LinearLayout[mData.size()];



                    for(int i = 0; i<mData.size();i++){
                        // Copied into an effectively final local so the anonymous thread can
                        // capture the index.
                        final int finalI = i;
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                try{

                                    LinearLayout layout = fillDataFiles(mData.get(finalI));
                                    // The write happens under the array's lock, the same lock the
                                    // waiting loop below takes.
                                    synchronized (linearLayouts) { linearLayouts[finalI] = layout; }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        };
                        t.start();

                    }

                    // Blocks this background thread until every slot holds a card before any card
                    // is placed; the lock makes the other threads' writes to the slots visible here.
                    while (!DashboardActivity.isArrayFilled(linearLayouts)) {
                        // wait(10) releases the lock for up to 10 ms on each pass, so the check
                        // repeats about every 10 ms instead of spinning.
                        synchronized (linearLayouts) { linearLayouts.wait(10); }
                    }

                    // One placement is posted per card, in index order. The UI thread runs the
                    // posts in that order, so cards inside a section keep the order of mData.
                    for(int i = 0; i<linearLayouts.length;i++) {

                        final int finalI = i;
                        DataSetsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This inner post is made from the UI thread, where runOnUiThread
                                // runs the action immediately.
                                DataSetsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        // Screen-time and app-usage tables go to digital activity,
                                        // location-type tables to location, health and program
                                        // tables to health, and the custom counter to other. A
                                        // label missing here gets its card built but never added.
                                        // A new table needs a case here, in the delete switch and
                                        // in exportAsTable.
                                        switch (mData.get(finalI).getTableId()) {
                                            case "Screen Time":
                                            case "Screen Time Summary":
                                                flexDataSetDigitalActivity.addView(linearLayouts[finalI]);
                                                break;
                                            case "App Usage":
                                            case "App Usage Summary":
                                                flexDataSetDigitalActivity.addView(linearLayouts[finalI]);
                                                break;
                                            case "Location":
                                            case "Route":
                                            case "Travel Mode":
                                                flexDataSetLocation.addView(linearLayouts[finalI]);
                                                break;
                                            case "Google Fit":
                                            case "Steps":
                                            case "Calories":
                                            case "Sleep":
                                            case "Heart Rate":
                                            case "Weight":
                                            case "Health Goal Tracker":
                                            case "Group Fitness":
                                            case "Program Metadata":
                                                flexDataSetHealth.addView(linearLayouts[finalI]);
                                                break;
                                            case "Custom Counter":
                                                flexDataSetOther.addView(linearLayouts[finalI]);
                                                break;
                                        }
                                    }
                                });
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Queued after all the card placements, so the dialog closes once they have
                    // run. Because it sits in finally, it also closes after a failure.
                    DataSetsActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            viewDialog.hideDialog();
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Starts the export. With WRITE_EXTERNAL_STORAGE granted it exports on a new thread and opens
     * a share chooser; otherwise it requests the permission with code 25, and
     * onRequestPermissionsResult finishes the job. The label is stored in currentSource first so
     * both paths read the same value.
     */
    public void isStoragePermissionGrantedTable(String source) {
        currentSource = source;
        try {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                Thread mThread = new Thread() {
                    @Override
                    public void run() {
                        try {

                            Log.v(TAG, "Permission is granted");
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // The CSV is written to the app's external cache directory, and the
                            // export runs on this background thread so the UI thread is not
                            // blocked.
                            File file = exportAsTable(getExternalCacheDir().getPath(),currentSource);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            // The wildcard MIME type lets any share target that accepts arbitrary
                            // files appear, and a null title gives the chooser its default title.
                            shareIntent.setType("*/*");
                            Intent chooser = Intent.createChooser(shareIntent, null);
                            startActivity(chooser);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                mThread.start();

            } else {
                Log.v(TAG, "Permission is revoked");
                // Request code 25 must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 25);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes clicks by view id. The privacy and connections cases open those screens and finish
     * this one. The files case starts a fresh copy of this screen and finishes the current one,
     * which reloads it. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case (R.id.txtDataSetPrivacy):

                intent = new Intent(this, CyberActivity.class);
                startActivity(intent);
                finish();

                break;
            case (R.id.txtDataSetConnections):

                intent = new Intent(this, ConnectionsActivity.class);
                startActivity(intent);
                finish();

                break;
            case (R.id.LLDataSetFiles):

                intent = new Intent(this, DataSetsActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the screen in an order the code relies on: preferences before the theme's layout,
     * the layout before any findViewById, and the screen width and dataSetUtils before onStart's
     * first fillTable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);

        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            setContentView(R.layout.activity_data_sets_dark);
        }else {
            setContentView(R.layout.activity_data_sets);
        }

        // The same guarded receiver registration as in sync, without the log line.
        if (!ScreenTimeBroadcastReceiver.registerflag && preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
            try {
                ScreenTimeBroadcastReceiver mscreenBroadRecTimeback = new ScreenTimeBroadcastReceiver();
                IntentFilter pointsilter = new IntentFilter();
                pointsilter.addAction("android.intent.action.SCREEN_ON");
                pointsilter.addAction("android.intent.action.SCREEN_OFF");
                getApplicationContext().registerReceiver(mscreenBroadRecTimeback, pointsilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final BottomNavigationView navigation = findViewById(R.id.nav_view_bot_data_set);
        // After the bottom navigation is filled, its controls item is made checkable and checked
        // to mark where this screen sits.
        NavView.populateBottomNav(getApplicationContext(),this,navigation);

        navigation.getMenu().findItem(R.id.navigation_controls).setCheckable(true);
        navigation.getMenu().findItem(R.id.navigation_controls).setChecked(true);


        mTopToolbar = findViewById(R.id.toolbarDataSet);

        drawerLayout = findViewById(R.id.activity_data_set);
        flexDataSetHealth = findViewById(R.id.flexDataSetHealth);
        flexDataSetDigitalActivity = findViewById(R.id.flexDataSetDigitalActivity);
        flexDataSetLocation = findViewById(R.id.flexDataSetLocation);
        flexDataSetOther = findViewById(R.id.flexDataSetOther);


        txtControlPrimary = findViewById(R.id.txtDataSetsPrimary);
        txtControlSecondary = findViewById(R.id.txtDataSetsSecondary);
        txtControlTertiary = findViewById(R.id.txtDataSetsTertiary);

        SVDataSet = findViewById(R.id.SVDataSet);


        // The toggle is attached to the drawer layout, and syncState sets its indicator to match
        // whether the drawer is open or closed.
        toggle = new ActionBarDrawerToggle(this, drawerLayout,R.string.Open,R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The toolbar becomes the action bar, and the theme's menu icon replaces the default up
        // arrow. Its presses reach toggle through onOptionsItemSelected.
        setSupportActionBar(mTopToolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setHomeButtonEnabled(true);
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_menu_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_menu));
            }
            getSupportActionBar().setTitle("Data Sets");
        }

        navigationView = (NavigationView) findViewById(R.id.nav_view_data_set);
        NavView.populateNav(getApplicationContext(),this,navigationView);


        // Analytics collection follows the crash-report preference, which defaults to off.
        if(preferences.getBoolean(Constants.CRASH_REPORT,false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        }else{
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        // Raw pixel size of the default display. width feeds the card sizes in fillDataFiles.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        dataSetUtils = new DataSetUtils(this) ;
        RelativeLayout layout = findViewById(R.id.RLDataSet);

        layout.setClickable(true);
        // Swiping up or down on the root layout runs the same sync as the toolbar item, without
        // checking DashboardActivity.isSyncDisabled first.
        layout.setOnTouchListener(new OnSwipeTouchListener(this){

            @Override
            public void onSwipeTop() {
                sync();
            }


            @Override
            public void onSwipeBottom() {
                sync();
            }
        });

    }

    /**
     * The dark or light toolbar menu is inflated to match the theme, and returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_and_breadcrumb_and_sync_dark, menu);
        }else {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_and_breadcrumb_and_sync, menu);
        }
        return true;
    }

    /**
     * Finishes an export that had to wait for the storage permission. Only the first result is
     * checked, which fits the single permission requested with code 25. A denial, or any other
     * request code, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean flag;
        // An interrupted request delivers an empty result array
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        } else {
            flag = false;
        }
        final boolean finalFlag = flag;
        switch (requestCode) {
            case 25:
                if (finalFlag) {

                    // Unlike the path where permission was already granted, the export here runs
                    // on the UI thread. A null file, from an unknown label or a failed export,
                    // skips sharing.
                    DataSetsActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            File file =  exportAsTable(getExternalCacheDir().getPath(),currentSource);
                            if (file == null) {
                                return;
                            }
                            Log.v(TAG, "Permission is granted");
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            shareIntent.setType("*/*");
                            Intent chooser = Intent.createChooser(shareIntent, null);
                            startActivity(chooser);
                        }
                    });

                }
                break;
        }
    }

    /**
     * Rebuilds the cards each time the screen becomes visible, so coming back from the insert,
     * import or browser screens shows fresh update times. fillTable only starts a thread, so
     * calling it before super.onStart does not hold up the lifecycle.
     */
    @Override
    public void onStart() {

        fillTable();
        super.onStart();
    }

}
