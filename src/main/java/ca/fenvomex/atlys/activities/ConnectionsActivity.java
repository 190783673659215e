/*
 * Shows the Connections screen, where three switches turn Google Fit, smartphone usage and device
 * GPS collection on or off and schedule the matching WorkManager jobs. Each switch reflects both a
 * stored preference flag and whether work with its tag is enqueued or running, which
 * isWorkScheduled checks. initWorkers rebuilds the shared static work requests before any enqueue.
 * Each job is enqueued under a unique name equal to its tag, so REPLACE swaps out the previous
 * one. Google Fit access goes through the Google sign-in permission flow, whose result comes back
 * in onActivityResult with request code 1. The toolbar menu adds a timed sync lock, a refresh of
 * all collectors and a popup for purge, import and export.
 */
package ca.fenvomex.atlys.activities;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.overlays.ViewDialog;
import ca.fenvomex.atlys.worker.AnalyticsWorker;
import ca.fenvomex.atlys.worker.FitWorker;
import ca.fenvomex.atlys.worker.LocationWorker;
import ca.fenvomex.atlys.worker.ScreenTimeBroadcastReceiver;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.fitness.FitnessOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Layout, toolbar and drawer are set up once in onCreate. onStart then starts Realm and rebuilds
 * the switch rows each time the screen becomes visible, so anything the rows read must already
 * exist by then.
 */
public class ConnectionsActivity extends AppCompatActivity {

    public String TAG = "ConnectionsActivity";
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle toggle;
    public TextView txtControlPrimary, txtControlSecondary, txtControlTertiary;
    public Toolbar mTopToolbar;
    /**
     * Both are assigned in onCreate. The Fit and smartphone usage listeners write through this
     * shared editor, and apply commits each change asynchronously.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public ViewDialog viewDialog;
    /**
     * Containers for the health, location and activity rows. populateConnections empties and
     * refills them on every onStart.
     */
    public LinearLayout LLControlHealth, LLControlLocation, LLControlActivity;

    public ScreenTimeBroadcastReceiver screenTimeBroadcastReceiver;

    public String m_Text = "";
    public static int PICKFILE_REQUEST_CODE=67;

    /**
     * These are static so the static refreshDatabases can use them without an instance.
     * initWorkers replaces all six with new requests, so every caller shown here calls it before
     * enqueuing. Each one-time and periodic pair shares one tag.
     */
    public static OneTimeWorkRequest fitWorkerOne;
    public static PeriodicWorkRequest fitWorkerPeriodic;
    public static OneTimeWorkRequest locationWorkerOne;
    public static PeriodicWorkRequest locationWorkerPeriodic;
    public static OneTimeWorkRequest analyticsWorkerOne;
    public static PeriodicWorkRequest analyticsWorkerPeriodic;

    /**
     * Builds the single set of read-only Google Fit data types that both hasOAuthPermission and
     * requestOAuthPermission use, so the scopes checked always equal the scopes requested. Adding
     * a type here means an account signed in earlier no longer passes the check until the user
     * grants the new scope.
     */
    public static FitnessOptions getFitnessSignInOptions() {
        FitnessOptions.Builder optsBuilder = FitnessOptions.builder();
        optsBuilder.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ);
        optsBuilder.addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ);
        optsBuilder.addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ);
        optsBuilder.addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ);
        optsBuilder.addDataType(DataType.AGGREGATE_SPEED_SUMMARY, FitnessOptions.ACCESS_READ);
        optsBuilder.addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, FitnessOptions.ACCESS_READ);
        optsBuilder.addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ);
        optsBuilder.addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ);
        optsBuilder.addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ);
        optsBuilder.addDataType(DataType.TYPE_LOCATION_SAMPLE, FitnessOptions.ACCESS_READ);
        // can add more data types here
        return optsBuilder.build();
    }

    /**
     * Returns whether the last signed-in Google account already grants every Fit scope from
     * getFitnessSignInOptions. Callers treat false as the cue to start requestOAuthPermission.
     */
    public static boolean hasOAuthPermission(Context context) {
        FitnessOptions fitnessOptions = getFitnessSignInOptions();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // There is no signed-in account, so no scope can be held and the sign-in flow has to be
        // started.
        // the account must already hold every requested scope
        // The account must hold every requested scope. Extra scopes on the account are ignored.
        // For example, requested {A, B} against held {A, B, C} gives true, but against held {A}
        // gives false. If no scopes are requested, the result is true for any signed-in account.
        return GoogleSignIn.hasPermissions(account, fitnessOptions);
    }

    /**
     * Starts the Google sign-in consent screen for the Fit scopes on the given activity. The
     * answer comes back asynchronously to that activity's onActivityResult, and this method
     * returns at once. In populateConnections it is called from a background thread.
     */
    public static void requestOAuthPermission(Activity activity, Context context) {
        FitnessOptions fitnessOptions = getFitnessSignInOptions();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // build sign-in options for the requested scopes, reusing the signed-in account if there is one
        // With an empty scope array no scopes are added, and sign-in continues with default
        // options.
        // If an account is already signed in, its name is reused, so the same account is asked for
        // the added scopes. An empty or null name is skipped.
        // "com.google" is the Android account type for Google accounts.
        // Request code 1 must stay equal to the check in onActivityResult. That check is the only
        // place that enqueues fitWorkerPeriodic after the user grants access.
        GoogleSignIn.requestPermissions(activity, 1, account, fitnessOptions);
    }

    /**
     * Re-enqueues each collector and keeps its current mode. A job that is enqueued or running is
     * replaced by a fresh periodic request. Otherwise the worker runs once now and does not become
     * periodic. Example: FitWorker ENQUEUED and LocationWorker only SUCCEEDED gives Fit a new
     * 60-minute periodic request and Location a single run. A pending one-time run also counts as
     * scheduled, so it is turned into a periodic request. isWorkScheduled blocks, and the sync
     * menu item calls this on the UI thread.
     */
    public static void refreshDatabases(Activity activity){
        WorkManager workManager = WorkManager.getInstance(activity);
        // Builds new requests so the static fields are set and each enqueue below gets its own
        // request objects.
        initWorkers();

        // This is read here instead of from the activity's field because the method is static and
        // takes any activity.
        SharedPreferences sharedPreferences = PreferenceMethods.getEncryptedSharedPreferences(activity);
        try {
            //Executes FitWorker to retrieve Google Fit data
            if (isWorkScheduled(activity,"FitWorker")) {
                // REPLACE cancels whatever is under the unique name FitWorker before enqueuing, so
                // the periodic interval starts counting again from now.
                workManager.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, fitWorkerPeriodic);
            } else {
                workManager.enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, fitWorkerOne);
            }

            //Executes Screen Time Broadcast Receiver to retrieve timestamped screen times
            if (!ScreenTimeBroadcastReceiver.registerflag && sharedPreferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                // The receiver is registered on the application context, so it outlives this
                // activity. It is registered only when usage access is enabled and registerflag is
                // false. A failure is caught here, so the location and analytics steps below still
                // run.
                try {
                    ScreenTimeBroadcastReceiver receiver = new ScreenTimeBroadcastReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

                    Log.d("Settings-ScreenTime: ", "Registering Receiver");
                    activity.getApplicationContext().registerReceiver(receiver, intentFilter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Executes Location Worker to retrieve timestamped Longitude & Latitude positions
            if (isWorkScheduled(activity,"LocationWorker")) {
                // This follows the same rule as FitWorker: an already scheduled job gets a new
                // 15-minute periodic request, and an idle one runs once.
                workManager.enqueueUniquePeriodicWork("LocationWorker", ExistingPeriodicWorkPolicy.REPLACE, locationWorkerPeriodic);
            } else {
                workManager.enqueueUniqueWork("LocationWorker", ExistingWorkPolicy.REPLACE, locationWorkerOne);
            }

            //Executes Analytics Worker to retrieve timestamped application usage
            if (isWorkScheduled(activity,"AnalyticsWorker")) {
                workManager.enqueueUniquePeriodicWork("AnalyticsWorker", ExistingPeriodicWorkPolicy.REPLACE, analyticsWorkerPeriodic);
            } else {
                workManager.enqueueUniqueWork("AnalyticsWorker", ExistingWorkPolicy.REPLACE, analyticsWorkerOne);
            }

            // This shows only when all three enqueue steps completed without throwing.
            Toast.makeText(activity, "Data sources refreshed and updated", Toast.LENGTH_SHORT).show();

        }catch (Exception e){
            // An exception thrown by any enqueue skips the remaining steps in the try block. No
            // job already enqueued above is rolled back.
            e.printStackTrace();
            Toast.makeText(activity, "Error occurred while refreshing database", Toast.LENGTH_SHORT).show();
        }

    }

    // [START Initializing Workers] - FitWorker/LocationWorker/AnalyticsWorker - PeriodWorkRequest Simlar to a Cron Job
    public static void initWorkers(){

        //retrieves FitData once per hour from google fit
        PeriodicWorkRequest.Builder workRequestBuilder = new PeriodicWorkRequest.Builder(FitWorker.class,
                        60,
                        TimeUnit.MINUTES);
        // The tag equals the unique name used when enqueuing. That lets isWorkScheduled and
        // cancelAllWorkByTag with "FitWorker" find both the periodic and the one-time Fit
        // requests.
        workRequestBuilder.addTag("FitWorker");
        fitWorkerPeriodic = workRequestBuilder.build();

        OneTimeWorkRequest.Builder workRequestBuilderOne = new OneTimeWorkRequest.Builder(FitWorker.class);
        workRequestBuilderOne.addTag("FitWorker");
        fitWorkerOne = workRequestBuilderOne.build();

        //retrieves LocationData every 15 minutes
        PeriodicWorkRequest.Builder locationWorkRequestBuilder = new PeriodicWorkRequest.Builder(LocationWorker.class,
                        15,
                        TimeUnit.MINUTES);
        locationWorkRequestBuilder.addTag("LocationWorker");
        // 15 minutes is the shortest repeat interval WorkManager allows for periodic work.
        locationWorkerPeriodic = locationWorkRequestBuilder.build();

        OneTimeWorkRequest.Builder locationWorkRequestBuilderOne = new OneTimeWorkRequest.Builder(LocationWorker.class);
        locationWorkRequestBuilderOne.addTag("LocationWorker");
        locationWorkerOne = locationWorkRequestBuilderOne.build();

        //retrieves DigitalWellnessData once per hour
        PeriodicWorkRequest.Builder analyticsWorkRequestBuilder = new PeriodicWorkRequest.Builder(AnalyticsWorker.class,
                        60,
                        TimeUnit.MINUTES);
        analyticsWorkRequestBuilder.addTag("AnalyticsWorker");
        // Analytics runs on the same 60-minute period as Fit. Only the location request repeats
        // every 15 minutes.
        analyticsWorkerPeriodic = analyticsWorkRequestBuilder.build();

        OneTimeWorkRequest.Builder analyticsWorkRequestBuilderOne = new OneTimeWorkRequest.Builder(AnalyticsWorker.class);
        analyticsWorkRequestBuilderOne.addTag("AnalyticsWorker");
        analyticsWorkerOne = analyticsWorkRequestBuilderOne.build();
    }
    // [STOP Initializing Workers]

    //HELPER FUNCTION
    public static boolean isWorkScheduled(Context context, String tag){
        // The statuses.get() call below blocks the calling thread until WorkManager answers the
        // tag query. That is why populateConnections calls this from background threads.
        Future<List<WorkInfo>> statuses = WorkManager.getInstance(context).getWorkInfosByTag(tag);
        boolean running = false;
        try {
            List<WorkInfo> workStatusList = statuses.get();
            for (WorkInfo workStatus : workStatusList) {
                WorkInfo.State stateStatus = workStatus.getState();
                // Bitwise | on booleans evaluates both comparisons, and the result is true as soon
                // as any work with the tag is RUNNING or ENQUEUED. Example: states [SUCCEEDED,
                // ENQUEUED] give true. [CANCELLED], [BLOCKED] or an empty list give false.
                running |= stateStatus == WorkInfo.State.RUNNING | stateStatus ==  WorkInfo.State.ENQUEUED;
            }
        }catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            // A failed or interrupted query is reported as not scheduled. Callers then show the
            // switch as off, and refreshDatabases chooses a one-time run.
            return false;
        }
        return running;
    }


    /**
     * Results of the location permission request with code 52 made in populateConnections arrive
     * here and are only passed to the superclass. LocationWorker is enqueued without waiting for
     * them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // [START onActivityResult]
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1, the Fit sign-in, schedules work here. It
        // always uses the periodic request, whatever SYNC_FREQUENCY holds.
        if (resultCode == RESULT_OK) {
            // 1 is the request code used by requestOAuthPermission
            if (requestCode == 1) {

                WorkManager workManager = WorkManager.getInstance(getApplicationContext());
                // initWorkers runs first so fitWorkerPeriodic is a new request, even if the static
                // fields have not been set yet in this process.
                initWorkers();

                workManager.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, fitWorkerPeriodic);
            }
        }
        // A cancelled result for any request code shows this toast, not only the Fit sign-in.
        if (resultCode == RESULT_CANCELED) {
            Log.e("GoogleFit","RESULT_CANCELED");
            Toast.makeText(this, "Google Fit: " + "RESULT_CANCELED", Toast.LENGTH_LONG).show();
        }
    }
    // [END onActivityResult]

    @Override
    public void onStart() {
        // Realm is started before the rows are rebuilt. preferences and the row containers come
        // from onCreate, which has already run. Any exception is only logged, and super.onStart
        // still runs afterwards.
        try{
            RealmBackupRestore.startRealm(this, preferences);
            populateConnections();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * The stored theme chooses between a dark and a light version of the same menu. A missing
     * theme value counts as Light.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")){
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_and_breadcrumb_and_sync_dark, menu);
        }else{
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_and_breadcrumb_and_sync, menu);
        }
        return true;
    }
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The drawer toggle sees the item first, so the home button opens or closes the drawer
        // before any id is checked.
        if (toggle.onOptionsItemSelected(item))
            return true;

        if (id == R.id.navigation_feedback) {
            Intent intentNotifications = new Intent(ConnectionsActivity.this, HelpCenterActivity.class);
            startActivity(intentNotifications);
            return true;
        }else if(id == R.id.navigation_sync){
            // isSyncDisabled is a static flag on DashboardActivity, so a lock set from any screen
            // that uses it also blocks syncing here. Returning false reports the tap as not
            // handled.
            if(DashboardActivity.isSyncDisabled){
                Message.message(ConnectionsActivity.this, "Syncing is in progress");
                return false;
            }else{
                // The background thread only times the lock. Enabling the item and writing the
                // flag run on the UI thread, and the sleep happens off it so the screen stays
                // responsive. refreshDatabases below runs immediately on the UI thread and does
                // not wait for the 10 seconds.
                new Thread()
                {
                    public void run()
                    {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setEnabled(false);
                                    DashboardActivity.isSyncDisabled = true;
                                }
                            });
                            // The sync item stays disabled, and the shared flag set, for 10000 ms
                            // after the tap.
                            Thread.sleep(10000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setEnabled(true);
                                    DashboardActivity.isSyncDisabled = false;
                                }
                            });
                        }catch (Exception e){e.printStackTrace();}
                    }
                }.start();
            }
            // This branch has no return, so after refreshing, control reaches the super call at
            // the end of the method.
            refreshDatabases(this);
        }else if(id == R.id.navigation_breadcrumb) {
            // The popup is anchored to the breadcrumb toolbar item's view.
            final PopupMenu popup = new PopupMenu(this, findViewById(R.id.navigation_breadcrumb));
            try{
                // Reflection reaches PopupMenu's private mPopup helper and calls
                // setForceShowIcon(true) on it, so the menu icons are drawn. If the field or
                // method is not found, the exception is logged and the popup shows without icons.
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
            }catch (Exception e){
                e.printStackTrace();
            }
            if(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")){
                popup.getMenuInflater().inflate(R.menu.dash_control_menu_dark, popup.getMenu());
            }else{
                popup.getMenuInflater().inflate(R.menu.dash_control_menu, popup.getMenu());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Items are matched by their visible titles. These strings must equal the
                    // titles in both the dark and light dash_control_menu resources, or the click
                    // does nothing.
                    if (item.getTitle().equals("Purge Database"))
                    {
                        try {
                            // Purging only asks for confirmation here. Deletion happens in the
                            // positive button's handler.
                            AlertDialog.Builder alert = new AlertDialog.Builder(ConnectionsActivity.this, R.style.AlertDialogCustom);
                            alert.setTitle("Purge Database");

                            alert.setMessage("Are you sure you want to delete your local database?");

                            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    // NavView.clearStorage does the deletion. Any exception it
                                    // throws becomes the failure toast instead of escaping the
                                    // dialog.
                                    try
                                    {
                                        // clearing app data
                                        NavView.clearStorage(ConnectionsActivity.this, getApplicationContext());

                                        Toast.makeText(ConnectionsActivity.this, "Everything Successfully Deleted", Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        Toast.makeText(ConnectionsActivity.this, "Everything Unsuccessfully Deleted", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            // A null listener means the negative button only closes the dialog.
                            alert.setNegativeButton(android.R.string.no, null);
                            alert.setIcon(android.R.drawable.ic_dialog_alert);
                            alert.show();
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error Purging Database", Toast.LENGTH_SHORT).show();
                        }

                    }
                    if (item.getTitle().equals("Import Database"))
                    {
                        Intent intent = new Intent(ConnectionsActivity.this,ImportDatabaseActivity.class);
                        startActivity(intent);
                        // This activity finishes after starting the import screen, so going back
                        // from there does not return here.
                        finish();
                    }
                    if (item.getTitle().equals("Export Database"))
                    {
                        Intent intent = new Intent(ConnectionsActivity.this,ExportDatabaseActivity.class);
                        startActivity(intent);
                        // The same as import: this screen finishes once the export screen is
                        // started.
                        finish();
                    }
                    // The click is always reported as handled, even when no title matched.
                    return true;
                }
            });
            popup.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // populate connections menu with necessary elements
    public void populateConnections(){

        // Rows are removed first because onStart calls this every time the screen becomes visible.
        // Without this step, each return would add another set of switches.
        LLControlHealth.removeAllViews();
        LLControlLocation.removeAllViews();
        LLControlActivity.removeAllViews();

        final WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // The workManager and work requests are captured here and used by the background threads
        // and switch listeners below.
        initWorkers();

        // Everything runs off the UI thread because isWorkScheduled blocks on WorkManager. The
        // outer thread only starts three independent threads, one per row. They finish in any
        // order, but each adds to its own container, so the layout stays the same.
        Thread t = new Thread(){
            public void run() {
                // This attaches a Looper to the thread if it has none. Looper.loop is never called
                // on these threads.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                new Thread(){
                    public void run(){
                        try {
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }

                            // The Switch is built on this background thread. It joins the view
                            // hierarchy only later, through runOnUiThread.
                            final Switch fitSwitch = createSwitch("Google Fit");
                            // The switch is checked only when the FIT_ACCESS preference is true
                            // and FitWorker is enqueued or running. Either one alone leaves the
                            // switch off.
                            if (isWorkScheduled(getApplicationContext(), "FitWorker") && preferences.getBoolean(Constants.FIT_ACCESS, false)) {
                                fitSwitch.setChecked(true);
                                Crashlytics.setBool("FitWorker", true);
                            } else {
                                fitSwitch.setChecked(false);
                                Crashlytics.setBool("FitWorker", false);
                            }
                            // This restores the schedule when the preference is on but no
                            // FitWorker is pending, for example after all Fit work finished or was
                            // cancelled. SYNC_FREQUENCY defaults to true and selects periodic,
                            // while false gives a single run. Without the OAuth scopes the sign-in
                            // flow starts instead, and its result enqueues the periodic job in
                            // onActivityResult.
                            if (!isWorkScheduled(getApplicationContext(), "FitWorker") && preferences.getBoolean(Constants.FIT_ACCESS, false)) {
                                if (hasOAuthPermission(getApplicationContext())) {
                                    if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                        workManager.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, fitWorkerPeriodic);
                                    } else {
                                        workManager.enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, fitWorkerOne);
                                    }
                                } else {
                                    requestOAuthPermission(ConnectionsActivity.this, getApplicationContext());
                                }
                            }

                            // The listener is attached after setChecked above, so setting the
                            // initial state does not fire it. Only user toggles do.
                            fitSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        // The flag is saved before the OAuth check. If sign-in is
                                        // not completed, FIT_ACCESS stays true with no job, and
                                        // the next populateConnections starts the sign-in again
                                        // through the restore step above.
                                        editor.putBoolean(Constants.FIT_ACCESS, true).apply();
                                        if (hasOAuthPermission(getApplicationContext())) {
                                            if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                                workManager.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, fitWorkerPeriodic);
                                            } else {
                                                workManager.enqueueUniqueWork("FitWorker", ExistingWorkPolicy.REPLACE, fitWorkerOne);
                                            }
                                        } else {
                                            requestOAuthPermission(ConnectionsActivity.this, getApplicationContext());
                                            // The early return skips the Crashlytics key below.
                                            // That key is updated only when this listener
                                            // scheduled or cancelled work.
                                            return;
                                        }
                                    } else {
                                        editor.putBoolean(Constants.FIT_ACCESS, false).apply();
                                        if (isWorkScheduled(getApplicationContext(), "FitWorker")) {
                                            // Both the periodic and the one-time Fit requests
                                            // carry this tag, so both are cancelled.
                                            workManager.cancelAllWorkByTag("FitWorker");
                                        }
                                    }
                                    Crashlytics.setBool("FitWorker", isChecked);
                                }
                            });

                            final LinearLayout linearLayoutGoogleFit = createLinearLayout();
                            linearLayoutGoogleFit.addView(fitSwitch);
                            // Only the UI thread may change the attached view hierarchy, so the
                            // finished row is posted there.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LLControlHealth.addView(linearLayoutGoogleFit);
                                }
                            });

                        }catch (Exception e){  e.printStackTrace();   }
                    }
                }.start();

                new Thread(){
                    public void run(){
                        try {
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }

                            final Switch smartphoneUsageSwitch = createSwitch("Smartphone Usage");
                            // This follows the Fit rule: the switch is on only when
                            // DIGITAL_ACTIVITY_ACCESS is true and AnalyticsWorker is enqueued or
                            // running.
                            if (isWorkScheduled(getApplicationContext(), "AnalyticsWorker") && preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                                smartphoneUsageSwitch.setChecked(true);
                                Crashlytics.setBool("AnalyticsWorker", true);
                            } else {
                                smartphoneUsageSwitch.setChecked(false);
                                Crashlytics.setBool("AnalyticsWorker", false);
                            }
                            // This is the same restore step as for Fit, but it needs no sign-in,
                            // so the worker is enqueued directly according to SYNC_FREQUENCY.
                            if (!isWorkScheduled(getApplicationContext(), "AnalyticsWorker") && preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                                if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                    workManager.enqueueUniquePeriodicWork("AnalyticsWorker", ExistingPeriodicWorkPolicy.REPLACE, analyticsWorkerPeriodic);
                                } else {
                                    workManager.enqueueUniqueWork("AnalyticsWorker", ExistingWorkPolicy.REPLACE, analyticsWorkerOne);
                                }
                            }
                            smartphoneUsageSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        // Turning on saves the flag and registers the screen on
                                        // and off receiver on the application context when
                                        // registerflag is false. It then schedules AnalyticsWorker
                                        // and opens the system usage access settings, where the
                                        // user grants access to app usage data.
                                        editor.putBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, true).apply();
                                        if (!ScreenTimeBroadcastReceiver.registerflag) {
                                            ScreenTimeBroadcastReceiver receiver = new ScreenTimeBroadcastReceiver();
                                            IntentFilter intentFilter = new IntentFilter();
                                            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                                            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

                                            Log.d("Settings-ScreenTime: ", "Registering Receiver");
                                            getApplicationContext().registerReceiver(receiver, intentFilter);
                                        }

                                        if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                            workManager.enqueueUniquePeriodicWork("AnalyticsWorker", ExistingPeriodicWorkPolicy.REPLACE, analyticsWorkerPeriodic);
                                        } else {
                                            workManager.enqueueUniqueWork("AnalyticsWorker", ExistingWorkPolicy.REPLACE, analyticsWorkerOne);
                                        }
                                        Crashlytics.setBool("AnalyticsWorker", true);
                                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                        startActivity(intent);
                                    } else {
                                        editor.putBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false).apply();
                                        // Cancels every AnalyticsWorker request, periodic or
                                        // one-time, because both share this tag.
                                        if (isWorkScheduled(getApplicationContext(), "AnalyticsWorker")) {
                                            workManager.cancelAllWorkByTag("AnalyticsWorker");
                                        }
                                        Crashlytics.setBool("AnalyticsWorker", false);
                                    }
                                }
                            });

                            final LinearLayout linearLayoutSmartPhoneUsage = createLinearLayout();
                            linearLayoutSmartPhoneUsage.addView(smartphoneUsageSwitch);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The smartphone usage row goes into the activity container,
                                    // not the health one.
                                    LLControlActivity.addView(linearLayoutSmartPhoneUsage);
                                }
                            });

                        }catch (Exception e){  e.printStackTrace();   }
                    }
                }.start();

                new Thread(){
                    public void run(){
                        try {
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }

                            final Switch deviceGPSSwitch = createSwitch("Device GPS");
                            // When GPS collection is already on, the coarse and fine location
                            // permissions are requested again with code 52 on every rebuild of the
                            // rows, from this background thread.
                            if (isWorkScheduled(getApplicationContext(), "LocationWorker") && preferences.getBoolean(Constants.GPS_ACCSES, false)) {
                                deviceGPSSwitch.setChecked(true);
                                Crashlytics.setBool("LocationWorker", true);
                                ActivityCompat.requestPermissions(
                                        ConnectionsActivity.this,
                                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        52
                                );
                            }   else {
                                deviceGPSSwitch.setChecked(false);
                                Crashlytics.setBool("LocationWorker", false);
                            }
                            // This is the same restore step as for the other two: a pending
                            // preference with no LocationWorker queued re-enqueues it according to
                            // SYNC_FREQUENCY.
                            if(!isWorkScheduled(getApplicationContext(), "LocationWorker") && preferences.getBoolean(Constants.GPS_ACCSES, false)) {
                                if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                    workManager.enqueueUniquePeriodicWork("LocationWorker", ExistingPeriodicWorkPolicy.REPLACE, locationWorkerPeriodic);
                                } else {
                                    workManager.enqueueUniqueWork("LocationWorker", ExistingWorkPolicy.REPLACE, locationWorkerOne);
                                }
                            }
                            deviceGPSSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked){
                                        // This writes through a new editor from preferences.edit()
                                        // instead of the shared editor field. Both commit with
                                        // apply.
                                        preferences.edit().putBoolean(Constants.GPS_ACCSES, true).apply();
                                        // requestPermissions returns at once, so LocationWorker is
                                        // enqueued below before the user answers the permission
                                        // dialog.
                                        ActivityCompat.requestPermissions(
                                                ConnectionsActivity.this,
                                                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                                                52
                                        );
                                        if (preferences.getBoolean(Constants.SYNC_FREQUENCY, true)) {
                                            workManager.enqueueUniquePeriodicWork("LocationWorker", ExistingPeriodicWorkPolicy.REPLACE, locationWorkerPeriodic);
                                        } else {
                                            workManager.enqueueUniqueWork("LocationWorker", ExistingWorkPolicy.REPLACE, locationWorkerOne);
                                        }
                                    }   else {
                                        preferences.edit().putBoolean(Constants.GPS_ACCSES, false).apply();
                                        if (isWorkScheduled(getApplicationContext(),"LocationWorker")) {
                                            // Cancels both the 15-minute periodic request and any
                                            // pending one-time location run.
                                            workManager.cancelAllWorkByTag("LocationWorker");
                                        }
                                    }

                                    // Unlike the Fit listener, this key is updated on every
                                    // toggle, since no branch returns early.
                                    Crashlytics.setBool("LocationWorker", isChecked);

                                }
                            });

                            final LinearLayout linearLayoutGPS = createLinearLayout();
                            linearLayoutGPS.addView(deviceGPSSwitch);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LLControlLocation.addView(linearLayoutGPS);
                                }
                            });

                        }catch (Exception e){  e.printStackTrace();   }

                    }
                }.start();

            }
        };
        t.start();

    }

    /**
     * Starts the Google sign-in permission flow only when the last signed-in account lacks a Fit
     * scope, and does nothing otherwise. Any result returns to the given activity's
     * onActivityResult.
     */
    public static void findFitnessDataSourcesWrapper(Activity activity, Context context) {
        if (!hasOAuthPermission(context)) {
            requestOAuthPermission(activity, context);
        }}

    /**
     * Builds a row container that is full width, 125 pixels tall and vertical, with a background
     * colour chosen by the stored theme. The height is raw pixels, not dp. It reads preferences,
     * so it must not run before onCreate.
     */
    public LinearLayout createLinearLayout(){
        LinearLayout pictureAndQuestion = new LinearLayout(this);
        pictureAndQuestion.setOrientation(LinearLayout.VERTICAL);
        pictureAndQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  125));
        int color;
        if(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")){
            color = R.color.colorBtnBackgroundDark;
        }else{
            color = R.color.colorBtnBackground;
        }
        pictureAndQuestion.setBackgroundColor(ContextCompat.getColor(this, color));
        return pictureAndQuestion;
    }

    /**
     * Builds a full-width Switch 100 pixels tall. Its margins convert from dp by screen density:
     * 24 dp on the sides and 4 dp at top and bottom. At density 2.0 they become 48 and 8 pixels.
     * At density 2.625, 24 dp gives 63 pixels and 4 dp gives 10.5, which the int cast cuts to 10.
     * The text colour follows the stored theme.
     */
    public Switch createSwitch(String switchName){
        final Switch smartphoneUsageSwitch = new Switch(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  100);
        int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int topBottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        lp.setMargins(sideMargin,topBottomMargin,sideMargin,topBottomMargin);
        smartphoneUsageSwitch.setLayoutParams(lp);
        smartphoneUsageSwitch.setText(switchName);
        int color;
        if(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")){
            color = R.color.colorTxtMainDark;
        }else{
            color = R.color.colorTxtMain;
        }
        smartphoneUsageSwitch.setTextColor(ContextCompat.getColor(this, color));
        return smartphoneUsageSwitch;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before setContentView because the stored theme picks the dark
        // or light layout. populateConnections and every later theme check also rely on this
        // field.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();
        if(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")){
            setContentView(R.layout.activity_connections_dark);
        }else{
            setContentView(R.layout.activity_connections);
        }

        //Check if crash reporting is enabled for analytics
        // Obtain the FirebaseAnalytics instance.
        if(preferences.getBoolean(Constants.CRASH_REPORT, false)){
            // Analytics collection follows the CRASH_REPORT preference, which defaults to off.
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        }else{
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        //Setting the bottom navigation and its respective activities
        BottomNavigationView bottomNav = findViewById(R.id.nav_view_bot_connections);
        // NavView fills the bottom bar with its destinations, then the controls item is marked as
        // the current one.
        NavView.populateBottomNav(getApplicationContext(), this, bottomNav);

        bottomNav.getMenu().findItem(R.id.navigation_controls).setCheckable(true);
        bottomNav.getMenu().findItem(R.id.navigation_controls).setChecked(true);

        navigationView = findViewById(R.id.nav_view_connections);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        //Defines the toolbar (Toolbar mTopToolbar) and the buttons we may need (Misc Edit text variables)
        mTopToolbar = findViewById(R.id.toolbarConnections);
        // These containers must exist before onStart, because populateConnections clears and
        // refills them there.
        LLControlHealth = findViewById(R.id.LLConnectionsHealth);
        LLControlLocation = findViewById(R.id.LLConnectionsLocation);
        LLControlActivity = findViewById(R.id.LLConnectionsActivity);
        txtControlPrimary = findViewById(R.id.txtConnectionsPrimary);
        txtControlSecondary = findViewById(R.id.txtConnectionsSecondary);
        txtControlTertiary = findViewById(R.id.txtConnectionsTertiary);

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_control);
        // The toggle is kept in a field so onOptionsItemSelected can offer menu items to it first.
        // syncState sets the indicator to match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // The toolbar becomes the action bar before its home indicator and title are set. The null
        // check guards against getSupportActionBar returning nothing.
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")){
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_menu_dark));
            }else{
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_menu));
            }
            getSupportActionBar().setTitle("Connections");
        }

        //Sets "login" to logged in state
        editor.putBoolean(Constants.LOG_IN,true);
        // Sets LOG_IN to true every time this screen is created.
        editor.apply();
        viewDialog = new ViewDialog(this);

    }

    /**
     * A click handler taking a View and matched by view id. Each listed id starts its screen and
     * finishes this one, and any other id returns before anything starts. LLConnections opens a
     * new copy of this same activity.
     */
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.LLConnections:
                intent = new Intent(ConnectionsActivity.this, ConnectionsActivity.class);
                break;
            case R.id.txtConnectionsPrivacy:
                intent = new Intent(ConnectionsActivity.this, CyberActivity.class);
                break;
            case R.id.txtConnectionsFiles:
                intent = new Intent(ConnectionsActivity.this, DataSetsActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
        // This activity finishes after any matched click, so going back does not return to it.
        this.finish();
    }

}
