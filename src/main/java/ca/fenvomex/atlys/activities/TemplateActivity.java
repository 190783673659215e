/*
 * Sets up a screen with the app's shared navigation: encrypted preferences, a single layout for
 * both themes, bottom and side menus filled by NavView, a drawer toggle, and a toolbar. The
 * toolbar's back icon follows the theme, and tapping it calls onBackPressed. Analytics collection
 * follows the CRASH_REPORT preference, and the options menu offers the drawer toggle plus a
 * feedback item that opens HelpCenterActivity.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Template for a custom activity
 */

public class TemplateActivity extends AppCompatActivity implements View.OnClickListener {
    public Toolbar mTopToolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public androidx.appcompat.app.ActionBarDrawerToggle toggle;
    public String TAG = "TemplateActivity";

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before anything else because the theme, the menu choice and the analytics switch
        // all read from it.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        // The editor is opened once here and kept in a field.
        editor = preferences.edit();

        // The template uses the same layout for both themes
        preferences.getString(Constants.APP_THEME, "Light").equals("Dark");

        setContentView(R.layout.activity_template);

        // Bottom Navigation
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_Template);
        NavView.populateBottomNav(getApplicationContext(), this, bottomNavigationView);

        // Top Navigation
        mTopToolbar = (Toolbar) findViewById(R.id.toolbarTemplate);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_template);

        // syncState after attaching the listener makes the indicator match the drawer's current
        // state.
        toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        setSupportActionBar(mTopToolbar);

        if (getSupportActionBar() != null) {
            // Sets Application Toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Overrides the default Material icons with a custom drawable
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Dark theme picks the dark back arrow and any other value, including the Light
            // default, picks the standard one.
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Template");
        }

        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Side Menu
        navigationView = (NavigationView) findViewById(R.id.nav_view_template);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Collection stays off unless CRASH_REPORT is explicitly true.
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } else {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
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
        // The toggle handles the home item first, so the drawer opens or closes before the
        // feedback id is checked; any other item goes to the superclass.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }else if (id == R.id.navigation_feedback){
            startActivity(new Intent(getApplicationContext(), HelpCenterActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onClick(View v) {
        v.getId();
    }
}
