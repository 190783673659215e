/*
 * Acts as a chooser that sends the user either to create a new program or to join an existing one.
 * The widget name it receives in the "name" extra is forwarded unchanged to whichever screen is
 * chosen. It shares the themed layout, the drawer, the bottom navigation, the analytics switch and
 * the feedback menu with the program join screen.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ProgramSetupActivity extends AppCompatActivity implements android.view.View.OnClickListener{


    public LinearLayout llProgramSetup;
    public Button btnProgramSetupNew, btnProgramSetupExisting;

    public Toolbar mTopToolbar;
    public ActionBarDrawerToggle toggle;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    /**
     * Read from the launching intent in onCreate and forwarded as-is, including when it is null.
     */
    public String name;

    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    public String TAG = "TemplateActivity";

    public void onClick(android.view.View v) {
        Intent intent;
        // Only the two setup buttons start anything; any other id returns before an intent is
        // built.
        switch (v.getId()) {
            case R.id.btnProgramSetupNew:
                intent = new Intent(this, ProgramStartActivity.class);
                break;
            case R.id.btnProgramSetupExisting:
                intent = new Intent(this, ProgramJoinActivity.class);
                break;
            default:
                return;
        }
        // Both targets read this same "name" extra, so the widget choice survives whichever path
        // is taken.
        intent.putExtra("name", name);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences and editor are loaded first because the theme and analytics choices
        // below depend on them.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_program_setup_dark);
        } else {
            setContentView(R.layout.activity_program_setup);
        }
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_program_setup);
        NavView.populateBottomNav(getApplicationContext(), this, bottomNavigationView);
        mTopToolbar = findViewById(R.id.toolbarProgramSetup);
        drawerLayout = findViewById(R.id.activity_program_setup);
        // The drawer toggle listens for drawer events and is synced so the indicator reflects the
        // current drawer state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator( androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator( androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Program Setup");
        }
        // The toolbar arrow behaves exactly like the system Back action.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        navigationView = findViewById(R.id.nav_view_program_setup);
        NavView.populateNav(getApplicationContext(), this, navigationView);
        // Analytics is enabled only when the crash-report preference is stored as true.
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        llProgramSetup = findViewById(R.id.llProgramSetup);
        btnProgramSetupNew = findViewById(R.id.btnProgramSetupNew);
        btnProgramSetupExisting = findViewById(R.id.btnProgramSetupExisting);

        name = getIntent().getStringExtra("name");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The dark menu variant is used only when the stored theme is exactly "Dark".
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
        // The toggle handles drawer items first, the feedback item opens the help center, and
        // anything else goes to the default handling.
        if (toggle.onOptionsItemSelected(item))
            return true;
        if (id == R.id.navigation_feedback) {
            startActivity(new Intent(getApplicationContext(), HelpCenterActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
