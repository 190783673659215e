/*
 * Builds the database settings screen once in onCreate: it opens the encrypted preferences, wires
 * the bottom bar, drawer and toolbar, then binds two switches to preference keys and fills a
 * storage summary. Each switch writes its key the moment it is toggled, through the one editor
 * held in a field, so there is no save step and leaving the screen keeps every change. The storage
 * text is computed once and is not refreshed while the screen stays open.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Storage;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Database settings reached from the drawer and as the parent of the export screen: whether the
 * data sources sync periodically (SYNC_FREQUENCY, read when workers are enqueued), whether Google
 * Fit syncs on Wi-Fi only (WIFI_ONLY, read by FitWorker), and how much storage the database and
 * the device have.
 */
public class DatabaseSettingsActivity extends AppCompatActivity {
    public Toolbar mTopToolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle toggle;
    public Switch switchSync, switchWifi;
    public TextView txtStorage;
    public String TAG = "DatabaseSettingsActivity";

    /**
     * Opened before any view is read, since the theme, analytics and switch states all come from
     * these preferences; the editor is reused by both switch listeners.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();

        // One layout serves both themes, as in TemplateActivity.
        setContentView(R.layout.activity_database_settings);

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_database_settings);
        NavView.populateBottomNav(getApplicationContext(), this, bottomNavigationView);

        mTopToolbar = (Toolbar) findViewById(R.id.toolbarDatabaseSettings);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_database_settings);

        // The toggle is tied to the drawer here, and onOptionsItemSelected asks it first, so items
        // it handles stop there.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Any stored theme other than exactly "Dark", including a missing one (default
            // "Light"), gets the light back arrow.
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Database");
        }
        // The toolbar's navigation icon goes back to the previous screen instead of opening the
        // drawer.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        navigationView = (NavigationView) findViewById(R.id.nav_view_database_settings);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        // Analytics collection follows the crash report setting and stays off when that was never
        // set.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(preferences.getBoolean(Constants.CRASH_REPORT, false));

        // The defaults are the ones every reader uses: periodic sync on, Wi-Fi only off.
        switchSync = findViewById(R.id.switchDatabaseSettingsSync);
        // setChecked runs before the listener is attached, so showing the stored value does not
        // write it back to preferences.
        switchSync.setChecked(preferences.getBoolean(Constants.SYNC_FREQUENCY, true));
        switchSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() makes the new value visible to later reads of these preferences at once,
                // while the disk write happens in the background.
                editor.putBoolean(Constants.SYNC_FREQUENCY, isChecked).apply();
            }
        });
        switchWifi = findViewById(R.id.switchDatabaseSettingsWifi);
        switchWifi.setChecked(preferences.getBoolean(Constants.WIFI_ONLY, false));
        switchWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(Constants.WIFI_ONLY, isChecked).apply();
            }
        });

        txtStorage = findViewById(R.id.txtDatabaseSettingsStorage);
        // The database figure is what Storage.folderSize reports for the app's files directory,
        // formatted by Storage.formatSize; the internal and external figures are shown as free of
        // total.
        txtStorage.setText("Database: " + Storage.formatSize(Storage.folderSize(getFilesDir()))
                + "\nInternal storage: " + Storage.getAvailableInternalMemorySize() + " free of " + Storage.getTotalInternalMemorySize()
                + "\nExternal storage: " + Storage.getAvailableExternalMemorySize() + " free of " + Storage.getTotalExternalMemorySize());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The dark menu is chosen by the same exact "Dark" test as the back arrow; both menus
        // carry the feedback item handled below.
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_dark, menu);
        } else {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle is asked first; the feedback item opens the Help Center rather than a
        // mail draft, and every other item falls through to AppCompat.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        } else if (item.getItemId() == R.id.navigation_feedback) {
            startActivity(new Intent(getApplicationContext(), HelpCenterActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
