/*
 * Counts and lists the installed apps that request at least one permission. onCreate reads an
 * encrypted preference to pick the dark or light layout, sets up the bottom bar, drawer, toolbar
 * and side menu, and turns analytics on or off from another preference. It then calls display.
 * display scans the packages on a background thread and sends every view update to the UI thread
 * between showing and hiding a progress dialog. The same theme preference also decides the menu,
 * the back icon and the row layout.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.overlays.ViewDialog;
import ca.fenvomex.atlys.viewElements.AppPermissionsReportAdapter;
import ca.fenvomex.atlys.viewElements.EqualSpacingItemDecoration;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AppPermissionsReportActivity extends AppCompatActivity
        implements View.OnClickListener {
    public Toolbar mTopToolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle toggle;
    public String TAG = "AppPermissionsReportActivity";
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public TextView txtAppPermissionsReportNumber;
    public TextView txtAppPermissionsReportDescription;
    public RecyclerView recyclerViewAppPermissionsReport;
    public ViewDialog viewDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences have to be loaded before setContentView because the theme value decides
        // which layout is inflated.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();
        // Any value other than "Dark", including no stored value (default "Light"), gives the
        // light layout.
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_app_permissions_report_dark);
        } else {
            setContentView(R.layout.activity_app_permissions_report);
        }

        /*****************************************Side Navigation Functions***************************************************************/
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_app_permissions_report);
        NavView.populateBottomNav(getApplicationContext(), this, bottomNavigationView);
        mTopToolbar = findViewById(R.id.toolbarAppPermissionsReport);
        drawerLayout = findViewById(R.id.activity_app_permissions_report);
        // The two string resources are the accessibility descriptions for opening and closing the
        // drawer.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);

        drawerLayout.addDrawerListener(toggle);
        // Makes the drawer indicator match the drawer's current open or closed state.
        toggle.syncState();
        // This must come before getSupportActionBar, which otherwise can return null; the null
        // check covers that case.
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("App Permissions Report");
        }
        // Tapping the toolbar's navigation icon goes back instead of opening the drawer.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        navigationView = findViewById(R.id.nav_view_app_permissions_report);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        // Collection is on only when the stored flag is true, so with no stored flag it is off.
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        txtAppPermissionsReportNumber = findViewById(R.id.txtAppPermissionsReportNumber);
        txtAppPermissionsReportDescription = findViewById(R.id.txtAppPermissionsReportDescription);
        recyclerViewAppPermissionsReport = findViewById(R.id.recyclerViewAppPermissionsReport);

        // The dialog must exist before display runs, because the background thread shows it right
        // away.
        viewDialog = new ViewDialog(this);

        display();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_dark, menu);
        } else {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The drawer toggle handles the item first; if it takes the item, nothing else runs.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (id == R.id.navigation_feedback) {
            startActivity(new Intent(getApplicationContext(), HelpCenterActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void display() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Views can only be changed on the UI thread, so the background thread posts the
                // dialog show there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewDialog.showDialog();
                    }
                });
                try {
                    recyclerViewAppPermissionsReport.setHasFixedSize(false);
                    PackageManager pm = getPackageManager();
                    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                    List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();

                    for (ApplicationInfo applicationInfo : packages) {
                        // Only apps with a non-null, non-empty requested-permission list are kept.
                        // Any exception here, for example a package removed during the scan, ends
                        // the whole scan, and the list is not updated.
                        PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                        if (packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length != 0) {
                            result.add(applicationInfo);
                        }
                    }

                    // The row layout follows the theme. The adapter is built on the worker thread
                    // but attached only on the UI thread.
                    final AppPermissionsReportAdapter appPermissionsReportAdapter;
                    if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                        appPermissionsReportAdapter = new AppPermissionsReportAdapter(AppPermissionsReportActivity.this, R.layout.email_breach_holder_dark, result);
                    } else {
                        appPermissionsReportAdapter = new AppPermissionsReportAdapter(AppPermissionsReportActivity.this, R.layout.email_breach_holder, result);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With three matching apps the counter shows "3".
                            txtAppPermissionsReportNumber.setText(Integer.toString(result.size()));
                            recyclerViewAppPermissionsReport.removeAllViews();
                            recyclerViewAppPermissionsReport.setAdapter(appPermissionsReportAdapter);
                            // These checks keep repeated display calls from replacing the layout
                            // manager or adding more spacing decorations.
                            if (recyclerViewAppPermissionsReport.getLayoutManager() == null) {
                                recyclerViewAppPermissionsReport.setLayoutManager(new LinearLayoutManager(AppPermissionsReportActivity.this));
                            }
                            if (recyclerViewAppPermissionsReport.getItemDecorationCount() == 0) {
                                recyclerViewAppPermissionsReport.addItemDecoration(new EqualSpacingItemDecoration(16));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try/catch, so the dialog is hidden whether the scan worked
                // or failed. It is posted after the list update, so it runs after that update.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewDialog.hideDialog();
                    }
                });
            }
        };
        thread.start();
    }
}
