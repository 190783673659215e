/*
 * Builds the main dashboard screen. It picks the light or dark layout, menu and icons from the
 * stored theme preference, then wires the bottom tab bar, the side drawer and the toolbar. On
 * every start it opens the Realm store and calls fillDashboard, which rebuilds the widget grid on
 * a background thread: one worker thread per widget writes its chart into a shared array, the
 * thread polls until every slot is filled, and the views are posted to the UI thread in saved
 * order. The sync item re-enqueues background workers and refreshes the grid, while the shared
 * static isSyncDisabled flag locks it for ten seconds. The add popup covers chart library, data
 * insertion, screenshot sharing behind a storage permission check, clearing and rearranging, and
 * refreshes the grid wherever its contents change.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.common.ImportExportUtils;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.AutoMigration;
import ca.fenvomex.atlys.data.utils.DataSetUtils;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.InsertEditOverlay;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.overlays.RearrangeOverlay;
import ca.fenvomex.atlys.overlays.ViewDialog;
import ca.fenvomex.atlys.widgets.Charts;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;
import ca.fenvomex.atlys.worker.ScreenTimeBroadcastReceiver;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * As a View.OnClickListener it reacts only to the add-widget image id checked in onClick.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener{
    public String TAG = "DashboardActivity";
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * Set from the "sync" intent extra; while true, the next fillDashboard waits before drawing
     * and then clears it, so later refreshes skip that wait.
     */
    public boolean firstTime;
    /**
     * Replaced by a new Charts on each fillDashboard run and shared by all widget threads of that
     * run; being static, it is reachable without an activity instance.
     */
    public static Charts charts;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle toggle;
    public Toolbar mTopToolbar;
    public ViewDialog viewDialog;
    /**
     * Static so the ten-second sync lock is seen by every instance; the sync handler's timer
     * thread sets and clears it only through runOnUiThread.
     */
    public static boolean isSyncDisabled = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Preferences come from an encrypted store and must be read before the theme test below,
        // which replaces the layout set just above with the dark or light variant.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();
        // Only the exact value "Dark" selects dark resources; a missing key defaults to "Light",
        // and any other value also gets the light layout. The same test recurs for the menu, the
        // drawer icon and the empty view.
        if(preferences.getString(Constants.APP_THEME, "Light") .equals("Dark"))
            setContentView(R.layout.activity_dashboard_dark);
        else
            setContentView(R.layout.activity_dashboard);

        //init TabBar
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_Dash);
        // The bottom bar is populated first, and then its dashboard item is made checkable and
        // checked so this tab shows as the selected one.
        NavView.populateBottomNav(getApplicationContext(),this,bottomNavigationView);
        bottomNavigationView.getMenu().findItem(R.id.navigation_dashboard).setCheckable(true);

        Menu menu = bottomNavigationView.getMenu();
        MenuItem menuItem = menu.findItem(R.id.navigation_dashboard);
        menuItem.setChecked(true);


        //init NavView
        navigationView = findViewById(R.id.nav_view_dash);
        //Populate the nav view
        NavView.populateNav(getApplicationContext(),this,navigationView);


        mTopToolbar =  findViewById(R.id.toolbarDash) ;
        drawerLayout = findViewById(R.id.activity_dash);

        // The toggle listens to the drawer and is synced to its current open state;
        // onOptionsItemSelected later passes items to it so the home button opens and closes the
        // drawer.
        toggle = new ActionBarDrawerToggle(this , drawerLayout , R.string.Open , R.string.Close );
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The toolbar must become the support action bar before getSupportActionBar can return it
        // for the home indicator and title settings below.
        setSupportActionBar(mTopToolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if(preferences.getString(Constants.APP_THEME, "Light") .equals("Dark"))
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this,R.drawable.ic_menu_dark));
            else
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this,R.drawable.ic_menu));
            getSupportActionBar().setTitle("Dashboard");

        }
        firstTime = getIntent().getBooleanExtra("sync",false);
        // A long press on the toolbar opens another activity; returning false reports the long
        // click as not consumed.
        mTopToolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent migration_testing = new Intent(DashboardActivity.this, WebRTCTesting2Activity.class);
                startActivity(migration_testing);

                return false;
            }
        });
        // Marks the user as logged in each time the dashboard is created; apply writes in the
        // background without blocking.
        editor.putBoolean(Constants.LOG_IN,true);
        editor.apply();
        // Analytics collection follows the stored crash-report opt-in and is switched off when the
        // key is absent.
        if(preferences.getBoolean(Constants.CRASH_REPORT,false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        }
        else{
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }
       viewDialog = new ViewDialog(this);
        Log.e(TAG, "Register Flag: " + ScreenTimeBroadcastReceiver.registerflag + " Access: "+preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false));
        // The screen on/off receiver is registered on the application context, so it is tied to
        // the app rather than this activity. This happens only when the receiver is not flagged as
        // registered and digital-activity access is granted; any failure is only logged.
        if(!ScreenTimeBroadcastReceiver.registerflag && preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
            try {
                ScreenTimeBroadcastReceiver testReceiver = new ScreenTimeBroadcastReceiver();
                IntentFilter screenStateFilter = new IntentFilter();
                screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
                screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                getApplicationContext().registerReceiver(testReceiver, screenStateFilter);

            } catch (Exception e) {
              e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu variant follows the same "Dark" test as the layout, so the sync, feedback and
        // breadcrumb items exist in both themes.
        if(preferences.getString(Constants.APP_THEME, "Light") .equals("Dark"))
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_and_breadcrumb_and_sync_dark, menu);
        else
        getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_and_breadcrumb_and_sync, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if(id == R.id.navigation_sync) {
            // While an earlier sync's ten-second lock is active, a tap only shows a message and
            // reports the item as not handled.
            if(isSyncDisabled) {
                Message.message(this,"Syncing is in progress");
                return false;
            }
            //Disable the sync item for ten seconds
            new Thread(){
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                item.setEnabled(false);
                                isSyncDisabled = true;
                            }
                        });
                        // 1000 * 10 = 10 000 ms, so the item stays disabled for ten seconds.
                        sleep(1000*10);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                isSyncDisabled = false;
                                item.setEnabled(true);

                            }
                        });
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            try {
                //Reschedule all workers
                ConnectionsActivity.initWorkers();
                WorkManager workManager = WorkManagerImpl.getInstance(getApplicationContext());
               // For each worker name, work that is already scheduled is replaced by the periodic
               // request; otherwise a one-time request is enqueued under the same unique name.
               // REPLACE cancels any existing work with that name first.
               if (ConnectionsActivity.isWorkScheduled(this, "AnalyticsWorker")) {
                    workManager.enqueueUniquePeriodicWork("AnalyticsWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerPeriodic);
                } else {
                    workManager.enqueueUniqueWork("AnalyticsWorker", ExistingWorkPolicy.REPLACE, ConnectionsActivity.analyticsWorkerOne);
                }

                // Repeats the receiver registration from onCreate, so access granted after the
                // screen opened takes effect on the next sync.
                if (!ScreenTimeBroadcastReceiver.registerflag && preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                    try {
                        ScreenTimeBroadcastReceiver testReceiver = new ScreenTimeBroadcastReceiver();
                        IntentFilter screenStateFilter = new IntentFilter();
                        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
                        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                        Log.d("Settings-ScreenTime: " ,"Registering Receiver");
                        getApplicationContext().registerReceiver(testReceiver, screenStateFilter);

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

                        // Redraws the grid at once; an exception anywhere in this block makes the
                        // item report as not handled.
                        fillDashboard("Main");

            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        if(id == R.id.navigation_feedback){
            Intent intent = new Intent(this, HelpCenterActivity.class);
            startActivity(intent);
            return true;
        }
        // The drawer toggle sees the item before the breadcrumb test, so the home button is
        // handled here and never reaches the popup code.
        if(toggle.onOptionsItemSelected(item))
            return true;
        if(id == R.id.navigation_breadcrumb){
            // The popup is anchored on the breadcrumb item's view in the toolbar.
            final PopupMenu popup = new PopupMenu(this,findViewById(R.id.navigation_breadcrumb));

            // Popup menus hide item icons by default, so this finds the private mPopup field by
            // reflection and calls its setForceShowIcon(true). If the field or method is missing,
            // the exception is logged and the popup shows without icons.
            try {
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
            }catch (Exception e) {
                e.printStackTrace();
            }

            popup.getMenuInflater().inflate(R.menu.dash_add_menu,popup.getMenu());


            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Items are matched by displayed title, so these strings must equal the titles
                    // in dash_add_menu. Each title is tested separately, so only the matching
                    // branch runs.
                    if(item.getTitle().equals("Add Chart")){
                        Intent i = new Intent(getApplicationContext(),LibraryActivity.class);
                        startActivity(i);
                        // finish removes the dashboard from the back stack once the library has
                        // been opened.
                        finish();
                    }
                    if(item.getTitle().equals("Insert Data")){
                        // The insert overlay gets false, a fresh random UUID and an empty string;
                        // dismissing it triggers a full refresh of the main grid.
                        Dialog overlay = new InsertEditOverlay(DashboardActivity.this,false, UUID.randomUUID().toString(),"");

                        overlay.show();
                        // The window size is set after show, once the dialog's window exists, so
                        // the overlay fills the screen.
                        overlay.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        overlay.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fillDashboard("Main");
                            }
                        });
                    }
                    if(item.getTitle().equals("Print Dashboard")){
                        // Sharing the screenshot happens only once storage permission is
                        // confirmed, either inside this call or later in
                        // onRequestPermissionsResult.
                        isStoragePermissionGrantedDashboard();
                    }
                    if(item.getTitle().equals("Clear Dashboard")){
                        // The Crashlytics breadcrumb is logged before the pages are cleared; the
                        // following refresh then finds no widgets and shows the empty view.
                        com.crashlytics.android.Crashlytics.log("Clear Dashboard");
                        DashboardPages dp = new DashboardPages(DashboardActivity.this);
                        dp.clearAllDashboards();
                        fillDashboard("Main");
                        Toast.makeText(DashboardActivity.this,"Dashboard is cleared and all widgets removed",Toast.LENGTH_SHORT).show();
                    }
                    if(item.getTitle().equals("Rearrange Dashboard")){
                        // The rearrange overlay is full width but only as tall as its content, and
                        // the grid is redrawn when it closes so the new order appears.
                        Dialog overlay = new RearrangeOverlay(DashboardActivity.this);

                        overlay.show();
                        overlay.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        overlay.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.d(TAG, "Overlay Dismissed");
                                fillDashboard("Main");
                            }
                        });
                    }
                    // Reports every popup click as handled, including titles that match no branch.
                    return true;
                }
            });
            popup.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false at the first null slot. An empty array counts as filled, so a wait loop over
     * zero slots ends at once.
     */
    public static boolean isArrayFilled(LinearLayout [] arr){
        for(int i = 0; i<arr.length;i++){
            if(arr[i]==null)
                return false;
        }
        return true;
    }

    /**
     * "Main" builds every widget, while any other type builds only widgets whose tags contain it;
     * the rest get empty placeholders. All work runs on a new thread, each view change is posted
     * with runOnUiThread, and the outer finally hides the loading dialog on every exit, the early
     * returns included.
     */
    public void fillDashboard(String type) {
        new Thread(){
            public void run(){
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            viewDialog.showDialog();

                        }
                    });

                    // The container is looked up once and captured by every runnable posted below.
                    final FlexboxLayout DashScrollLL = findViewById(R.id.DashScrollLL);
                    final ArrayList<Widget> widgets;
                    ArrayList<ArrayList<Widget>> dashboards;
                  try {
                    DashboardPages dp = new DashboardPages(DashboardActivity.this);

                    // Only the first saved page is drawn. A failure while loading, a null list, or
                    // an empty page list (get(0) throws) all lead to the empty view.
                    dashboards = (ArrayList) dp.getDashboards();
                    widgets = dashboards.get(0);
                   } catch (Exception e) {
                       runOnUiThread(new Runnable() {
                           public void run() {
                               noWidgetView();

                           }
                       });
                       return;
                   }
                    // A null page and an empty page both end in the empty-dashboard view and
                    // return, leaving the outer finally to hide the dialog.
                    if(widgets == null){
                        final TextView textView = new TextView(DashboardActivity.this);
                        Log.d("DashboardActivity","No widgets saved");
                        textView.setText("No Widgets Selected/Found");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                noWidgetView();

                            }
                        });
                        return;
                    }
                    else if(widgets.size()==0){
                        final TextView textView = new TextView(DashboardActivity.this);
                        Log.d("DashboardActivity","No widgets saved");
                        textView.setText("No Saved Widgets");
                        DashboardActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                noWidgetView();

                            }
                        });
                        return;
                    }else{

                        // Data sets are initialised before any widget thread starts, so every
                        // chart below is built after this call returns.
                        new DataSetUtils(DashboardActivity.this).init(true);

                        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.TOP;
                      // On the first run after a sync, or while AutoMigration.migrationFlag is
                      // set, the thread shows a wait message and sleeps 30 000 ms (30 s) before
                      // drawing. firstTime is then cleared, so only migrationFlag can bring the
                      // wait back.
                      if(firstTime || AutoMigration.migrationFlag){
                            try {
                                DashboardActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Message.message(DashboardActivity.this,"Please wait for synchronization...");
                                    }
                                });
                                Thread.sleep(30000);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            firstTime = false;
                        }
                        // Clearing the container and resetting it to full width with top gravity
                        // undoes the centred layout that noWidgetView may have left.
                        DashboardActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                DashScrollLL.removeAllViews();
                                DashScrollLL.setLayoutParams(params);
                            }
                        });
                        // One empty LinearLayout is appended per widget first. The charts are
                        // later inserted at indexes 0..n-1 ahead of them, so with 3 widgets the
                        // container ends as 3 charts followed by these 3 empty layouts.
                        for(int i = 0; i<widgets.size();i++){
                            Context context = getApplicationContext();

                            final LinearLayout linearLayout = new LinearLayout(context);
                            DashboardActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    DashScrollLL.addView(linearLayout);
                                }
                            });
                        }
                        // Charts cover the last seven days. weekAgo is the current time minus 7
                        // calendar days and today is the current time, both fixed once for the
                        // whole run.
                        final Date today = new Date();
                        final Calendar weekAgo = Calendar.getInstance();
                        weekAgo.add(Calendar.DATE, -7);
                        // Widget threads are placed in this group and named thread0, thread1, and
                        // so on.
                        ThreadGroup tg = new ThreadGroup("dashboard");
                        // Slot i receives widget i's view, so the final order follows the saved
                        // order whichever thread finishes first.
                        final LinearLayout[] linearLayouts = new LinearLayout[widgets.size()];

                        charts = new Charts(DashboardActivity.this);
                        for(int i = 0; i<widgets.size();i++) {
                            final int finalI = i;
                            try {
                                Log.d("Dash Activity", "Current saved widget: "+widgets.get(i).getName());
                                new Thread(tg, ("thread" + finalI)) {
                                    public void run() {
                                        try {
                                            // Widgets filtered out by type leave their slot null
                                            // until the finally block puts an empty layout there.
                                            if(type.equals("Main") || widgets.get(finalI).getTags().contains(type)) {
                                                // Gives the worker thread a Looper before
                                                // createChart runs; the null check matters because
                                                // Looper.prepare throws if the thread already has
                                                // one.
                                                if (Looper.myLooper() == null)
                                                    Looper.prepare();

                                                LinearLayout linearLayout = widgets.get(finalI).createChart(DashboardActivity.this,charts, finalI, weekAgo.getTime(), today,null,null);
                                                // The write is made under the array's lock, so the
                                                // polling loop, which reads under the same lock,
                                                // sees it.
                                                synchronized (linearLayouts) { linearLayouts[finalI] = linearLayout; }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Every slot is filled here even when createChart
                                            // throws or returns null; without this the wait loop
                                            // below would never end.
                                            synchronized (linearLayouts) {
                                                if (linearLayouts[finalI] == null)
                                                    linearLayouts[finalI] = new LinearLayout(DashboardActivity.this);
                                            }
                                        }
                                    }
                                }.start();
                            } catch(Exception e) {
                                // Reached only when creating or starting the thread fails;
                                // failures inside createChart are caught by the thread itself.
                                e.printStackTrace();
                                Toast.makeText(DashboardActivity.this,"Error Loading"+widgets.get(finalI).getName(),Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Wait until every widget thread has delivered its chart; the lock makes
                        // the other threads' writes to the slots visible here.
                        while (!isArrayFilled(linearLayouts)){
                            // wait(10) releases the lock for up to 10 ms per round so widget
                            // threads can store their results. The loop re-checks instead of
                            // waiting to be woken, because no thread calls notify.
                            synchronized (linearLayouts) { linearLayouts.wait(10); }
                        }

                      // Runnables run in the order they were posted, so inserting at 0, 1, 2 and
                      // onward keeps the saved widget order.
                      for(int i = 0; i<linearLayouts.length;i++){
                            final int finalI = i;
                            DashboardActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    DashScrollLL.addView(linearLayouts[finalI],finalI);
                                }
                            });
                        }
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                    // Any other failure in the run shows a generic error toast from the UI thread,
                    // and the dialog is still hidden below.
                    final DashboardActivity dashboardActivity2 = DashboardActivity.this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(dashboardActivity2,"Error Loading Widgets. Not Enough Data for Widgets or No Widgets Selected",Toast.LENGTH_SHORT).show();

                        }
                    });


                }finally {
                    DashboardActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            viewDialog.hideDialog();

                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Reads the widget list from preferences as JSON with Gson, using the TypeToken to give the
     * element type. A missing key falls back to an empty list's JSON, which yields an empty list;
     * a parse failure returns null.
     */
    public ArrayList<Widget> getWidgets(){
        try {


            String json = preferences.getString(Constants.WIDGETS,new Gson().toJson(new ArrayList<Widget>()));
            java.lang.reflect.Type type = new TypeToken<ArrayList<Widget>>(){}.getType();

            ArrayList<Widget> widgets = new Gson().fromJson(json,type);
            return widgets;

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns nothing. With WRITE_EXTERNAL_STORAGE granted it shares a dashboard screenshot at
     * once; otherwise it asks for the permission with request code 1, which
     * onRequestPermissionsResult matches to repeat the same share.
     */
    public void isStoragePermissionGrantedDashboard() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG,"Permission is granted");
            // A policy built from an empty builder replaces the current StrictMode VM policy, so
            // no VM checks apply while the screenshot URI is attached to the intent.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            String con = StringUtils.capitalize("Dashboard");
            // takeScreenshot receives "Dashboard"; the returned URI goes into EXTRA_STREAM with a
            // wildcard MIME type, and a chooser with no title lets the user pick the target.
            Uri uri = new ImportExportUtils(getApplicationContext(),this).takeScreenshot(con);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, null));

        } else {

            Log.v(TAG,"Permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Touches views, so it must run on the UI thread, which fillDashboard ensures by posting it.
     * It replaces all grid content with a heading, a tappable add image and a caption, then
     * centres the container; the next non-empty fill resets it to top gravity.
     */
    public void noWidgetView(){
        final FlexboxLayout container = (FlexboxLayout) findViewById(R.id.DashScrollLL);
        container.removeAllViews();
        TextView textView = new TextView(this);
        textView.setText("Dashboard is Empty");
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorMainTheme));
        textView.setTextSize(32);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(textView);

        ImageView imageView = new ImageView(this);
        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark"))
            imageView.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_baseline_add_dashboard_dark));
        else
            imageView.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_baseline_add_dashboard));

        // The image is full width and 150 pixels tall.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,150));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the popup's Add Chart path, this opens the library without finishing the
                // dashboard.
                Intent i = new Intent(getApplicationContext(),LibraryActivity.class);
                startActivity(i);
            }
        });
        container.addView(imageView);

        TextView textView1 = new TextView(this);
        textView1.setText("Add a Widget");
        textView1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView1.setTextColor(ContextCompat.getColor(this, R.color.colorMainTheme));
        textView1.setTextSize(24);
        textView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(textView1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        container.setLayoutParams(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        // Realm is started before fillDashboard is called. Both run on every start, so each return
        // to this screen rebuilds the grid.
        RealmBackupRestore.startRealm(this,preferences);
        fillDashboard("Main");
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Only the add-widget image's id is handled; other clicks routed here are ignored.
        if(v.getId() == R.id.IVDashAddWidget){
            Intent intent = new Intent(DashboardActivity.this, LibraryActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,grantResults);
        // Proceeds only for request code 1 with the first permission granted. A denial, or an
        // empty result array from a cancelled request, does nothing.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED && requestCode==1){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            String con = StringUtils.capitalize("Dashboard");
            Uri uri = new ImportExportUtils(getApplicationContext(),this).takeScreenshot(con);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, null));
        }
    }
}
