/*
 * Shows the app's settings screen and saves what the user picks there. It reads the theme and
 * crash-report flags from the SharedPreferences returned by PreferenceMethods, inflates a dark or
 * light layout, and wires up the toolbar, drawer and bottom navigation. It then fills six spinners
 * from the DomainPreferences loaded through RealmPreferences. The theme switch writes APP_THEME
 * and restarts this same activity so the other layout is inflated. Each spinner selection is
 * written back through RealmPreferences.updateDomainPreferences under a short key such as "date"
 * or "height". onCreate must set preferences, the widget fields and domainPreferences before
 * fillSpinners runs, because that method reads all three.
 */
package ca.fenvomex.atlys.activities;

import static ca.fenvomex.atlys.domain.model.Constants.APP_THEME;
import static ca.fenvomex.atlys.domain.model.Constants.CRASH_REPORT;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.overlays.NavView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

/**
 * Activity whose widgets mirror stored settings: the switches and spinners are read from storage
 * on creation and write back on every change.
 */
public class PreferencesActivity extends AppCompatActivity implements View.OnClickListener {
    //Codes our debug logs with the class name for debugging

    public String TAG = " PreferencesActivity";

    //Initializes the DrawerLayout tool
    public DrawerLayout drawerLayout;
    //Initializes the main toolbar (TopNav) from the main view
    public Toolbar mTopToolbar;
    /**
     * Created in onCreate and registered as a drawer listener; onOptionsItemSelected offers each
     * menu item to it first so the hamburger icon opens the drawer.
     */
    public ActionBarDrawerToggle toggle;
    //Initializes the NavigationView
    public NavigationView navigationView;


    /**
     * Initialized RealmPreferences to store settings data
     */
    public RealmPreferences realmPreferences;

    /**
     * Initializes the elements from the UI
     */
    public Switch switchSettingsThemeColor, switchSettingsNotifications, switchSettingsAlerts;

    /**
     * Each spinner's adapter holds the exact strings stored in DomainPreferences, so the order of
     * each list fixes the index that fillSpinners selects for a stored value.
     */
    public Spinner spinnerSettingsPreferencesDate, spinnerSettingsPreferencesTime, spinnerSettingsPreferencesUnit, spinnerSettingsPreferencesDistance, spinnerSettingsPreferencesWeight, spinnerSettingsPreferencesHeight;
    /**
     * Initializes the standard Android SharedPreferences
     * Allows us to store small amounts of data locally
     * In this case, the theme (dark or light)
     */
    public SharedPreferences preferences;
    /**
     * Initializes the edit function for SharedPreferences
     * Allows us to modify the keys and values in the local storage
     */
    public SharedPreferences.Editor editor;

    /**
     * Domain model of the user's preferences
     */
    public DomainPreferences domainPreferences;

    /**
     * Called when the activity is first created
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The preferences and editor must be ready before setContentView, because the theme read
        // from them decides which layout is inflated.
        super.onCreate(savedInstanceState);
        //Code called on startup
        // gets a reference to the application preferences, stored as a key-value pair
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        // One editor is kept for the activity's lifetime and reused by the theme switch listener.
        editor = preferences.edit();

        //Checks if the theme is set to dark or light, and sets to the chosen theme
        if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_settings_preferences_dark);
        } else {
            // Any stored value other than exactly "Dark" gives the light layout, including a
            // missing key, which falls back to "Light".
            setContentView(R.layout.activity_settings_preferences);
        }

        // The view ids looked up from here on must exist in both the dark and light layouts;
        // otherwise findViewById returns null and later calls on that view fail.
        BottomNavigationView navView = findViewById(R.id.nav_view_bot_preferences);
        //Locates and initializes the individual elements of the Nav bar
        NavView.populateBottomNav(getApplicationContext(), this, navView);

        //Locates the toolbar in the view
        mTopToolbar = findViewById(R.id.toolbarPreferences);
        //Locates the drawerLayout in the view
        drawerLayout = findViewById(R.id.activity_preferences);


        //Adds the drawerlayout view for the hamburger icon
        toggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.Open, R.string.Close);

        //Sets the drawerlayout view to respond to clicks on the hamburger icon
        drawerLayout.addDrawerListener(toggle);
        //Sets the drawerlayout options
        toggle.syncState();

        //Sets the supportbar to the top toolbar, which will include the hamburger icon, home icon, and navigation bar for the image_side_panel
        setSupportActionBar(mTopToolbar);
        // getSupportActionBar can return null, so the title and up-arrow setup runs only when an
        // action bar is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
                // The up arrow uses a back icon drawn for the dark theme; the else branch uses the
                // light one.
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(PreferencesActivity.this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(PreferencesActivity.this, R.drawable.ic_back));
            }

            getSupportActionBar().setTitle("Settings");
        }

        // The toolbar arrow goes through onBackPressed, so it ends on DashboardActivity, the same
        // as the system back action.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Sets the navigation view to respond to clicks for the drawer
        navigationView = findViewById(R.id.nav_view_preferences);
        //Calls the Nav util to assign functions and listeners to the navbar
        NavView.populateNav(getApplicationContext(), this, navigationView);

        // Analytics collection follows the CRASH_REPORT flag. A missing key counts as false, so
        // collection stays off until the flag is stored as true. The setting is applied again each
        // time this activity is created.
        if (preferences.getBoolean(CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(PreferencesActivity.this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(PreferencesActivity.this).setAnalyticsCollectionEnabled(false);
        }

        switchSettingsThemeColor = findViewById(R.id.switchSettingsThemeColor);
        switchSettingsNotifications = findViewById(R.id.switchSettingsNotifications);
        switchSettingsAlerts = findViewById(R.id.switchSettingsAlerts);

        spinnerSettingsPreferencesDate = findViewById(R.id.spinnerSettingsPreferencesDate);
        spinnerSettingsPreferencesTime = findViewById(R.id.spinnerSettingsPreferencesTime);

        spinnerSettingsPreferencesUnit = findViewById(R.id.spinnerSettingsPreferencesUnit);
        spinnerSettingsPreferencesDistance = findViewById(R.id.spinnerSettingsPreferencesDistance);

        spinnerSettingsPreferencesWeight = findViewById(R.id.spinnerSettingsPreferencesWeight);
        spinnerSettingsPreferencesHeight = findViewById(R.id.spinnerSettingsPreferencesHeight);

        // Loads the stored preferences once. domainPreferences is the in-memory copy that
        // fillSpinners uses to pick each spinner's starting position.
        realmPreferences = new RealmPreferences(PreferencesActivity.this);
        domainPreferences = realmPreferences.getPreferences();

        // The switch state is set before its listener is attached at 175, so setting the initial
        // state cannot trigger the theme restart.
        if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
            switchSettingsThemeColor.setChecked(true);
        } else {
            switchSettingsThemeColor.setChecked(false);
        }

        switchSettingsThemeColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString(APP_THEME, "Dark");
                    editor.apply();

                    Crashlytics.log("Theme set to Dark");

                    // Starting a new instance and finishing this one runs onCreate again, which
                    // reads the APP_THEME just applied and inflates the other layout. apply
                    // updates the in-memory preferences right away, so the new instance sees the
                    // change.
                    Intent darkStart = new Intent(PreferencesActivity.this, PreferencesActivity.class);
                    startActivity(darkStart);
                    finish();
                } else {
                    editor.putString(APP_THEME, "Light");
                    editor.apply();

                    Crashlytics.log("Theme set to Light");

                    Intent lightStart = new Intent(PreferencesActivity.this, PreferencesActivity.class);
                    startActivity(lightStart);
                    finish();
                }
            }
        });

        // Runs last because it needs the spinner fields, the theme string and domainPreferences
        // set above.
        fillSpinners();

    }

    /**
     * Repeats one pattern for each of the six spinners: build the option list, copy it into an
     * array, wrap it in a themed ArrayAdapter, select the index that matches the stored value,
     * then attach a listener that saves later changes.
     */
    public void fillSpinners() {
        //Code called on startup

        ArrayList<String> dateArray = new ArrayList<>();
        dateArray.add("Mon Tue Wed");
        dateArray.add("dd/mm/yy");
        dateArray.add("yy/mm/dd");
        dateArray.add("dd-mm-yy");
        dateArray.add("yy-mm-dd");

        // toArray given an array of the right size fills that same array and returns it; here the
        // array has 5 entries, indices 0 to 4.
        String[] dates = new String[dateArray.size()];
        dates = dateArray.toArray(dates);

        ArrayAdapter<String> dateAdapter = null;

        if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
            dateAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main_dark, dates);
        } else {
            dateAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main, dates);
        }

        // Only the closed spinner row is themed; the drop-down rows use the platform layout in
        // both themes.
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSettingsPreferencesDate.setAdapter(dateAdapter);

        // A stored value that matches no case leaves the spinner at position 0. A null value would
        // make this string switch throw NullPointerException. For example, "dd-mm-yy" selects
        // index 3.
        switch (domainPreferences.getDate()) {

            case "Mon Tue Wed":
                spinnerSettingsPreferencesDate.setSelection(0);
                break;
            case "dd/mm/yy":
                spinnerSettingsPreferencesDate.setSelection(1);
                break;
            case "yy/mm/dd":
                spinnerSettingsPreferencesDate.setSelection(2);
                break;
            case "dd-mm-yy":
                spinnerSettingsPreferencesDate.setSelection(3);
                break;
            case "yy-mm-dd":
                spinnerSettingsPreferencesDate.setSelection(4);
                break;

        }

        // The listener is attached after setSelection. A Spinner usually reports its current item
        // once it is first laid out, so this handler can write the already stored value back
        // without any user action.
        spinnerSettingsPreferencesDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the shown text under the key "date". Because the spinner text is the
                // stored value, the next load maps it back to the same index.
                realmPreferences.updateDomainPreferences("date", spinnerSettingsPreferencesDate.getSelectedItem().toString());
                domainPreferences.setDate(spinnerSettingsPreferencesDate.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Three time formats, indices 0 to 2. The third entry is matched character for character,
        // quotes included, by the switch below.
        ArrayList<String> timeArray = new ArrayList<>();
        timeArray.add("hh:mm:ss");
        timeArray.add("hh:mm");
        timeArray.add("'h' 'm' 's'");

        String[] times = new String[timeArray.size()];
        times = timeArray.toArray(times);

        ArrayAdapter<String> timeAdapter = null;

        if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
            timeAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main_dark, times);
        } else {
            timeAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main, times);
        }

        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSettingsPreferencesTime.setAdapter(timeAdapter);

        // For example, a stored "hh:mm" selects index 1. Any other string leaves the default first
        // item.
        switch (domainPreferences.getTime()) {

            case "hh:mm:ss":
                spinnerSettingsPreferencesTime.setSelection(0);
                break;
            case "hh:mm":
                spinnerSettingsPreferencesTime.setSelection(1);
                break;
            case "'h' 'm' 's'":
                spinnerSettingsPreferencesTime.setSelection(2);
                break;

        }

        spinnerSettingsPreferencesTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the chosen format under the key "time", which getTime reads on the next
                // load.
                realmPreferences.updateDomainPreferences("time", spinnerSettingsPreferencesTime.getSelectedItem().toString());
                domainPreferences.setDate(spinnerSettingsPreferencesTime.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Speed options: index 0 is kilometres per hour and index 1 is miles per hour. The value
        // is read back through getSpeed.
        ArrayList<String> unitArray = new ArrayList<>();
        unitArray.add("Kilometers/Hour");
        unitArray.add("Miles/Hour");

        String[] units = new String[unitArray.size()];
        units = unitArray.toArray(units);

        ArrayAdapter<String> unitAdapter = null;

        if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
            unitAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main_dark, units);
        } else {
            unitAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main, units);
        }

        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSettingsPreferencesUnit.setAdapter(unitAdapter);

        // For example, "Miles/Hour" selects index 1. Any unmatched value leaves "Kilometers/Hour"
        // shown.
        switch (domainPreferences.getSpeed()) {

            case "Kilometers/Hour":
                spinnerSettingsPreferencesUnit.setSelection(0);
                break;
            case "Miles/Hour":
                spinnerSettingsPreferencesUnit.setSelection(1);
                break;

        }

        spinnerSettingsPreferencesUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves under the key "speed", not under the spinner's own name.
                realmPreferences.updateDomainPreferences("speed", spinnerSettingsPreferencesUnit.getSelectedItem().toString());
                domainPreferences.setDate(spinnerSettingsPreferencesUnit.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Distance options in the same metric-first order as speed.
        ArrayList<String> distanceArray = new ArrayList<>();
        distanceArray.add("Kilometers");
        distanceArray.add("Miles");

        String[] distances = new String[distanceArray.size()];
        distances = distanceArray.toArray(distances);

        ArrayAdapter<String> distanceAdapter = null;

        if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
            distanceAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main_dark, distances);
        } else {
            distanceAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main, distances);
        }

        distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSettingsPreferencesDistance.setAdapter(distanceAdapter);

        // For example, a stored "Miles" selects index 1.
        switch (domainPreferences.getDistance()) {

            case "Kilometers":
                spinnerSettingsPreferencesDistance.setSelection(0);
                break;
            case "Miles":
                spinnerSettingsPreferencesDistance.setSelection(1);
                break;

        }

        spinnerSettingsPreferencesDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the chosen text under the key "distance".
                realmPreferences.updateDomainPreferences("distance", spinnerSettingsPreferencesDistance.getSelectedItem().toString());
                domainPreferences.setDate(spinnerSettingsPreferencesDistance.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This list puts the imperial unit first, so "Pounds" is index 0 and "Kilograms" is index
        // 1. The switch indices below follow this order.
        ArrayList<String> weightArray = new ArrayList<>();
        weightArray.add("Pounds");
        weightArray.add("Kilograms");

        String[] weights = new String[weightArray.size()];
        weights = weightArray.toArray(weights);

        ArrayAdapter<String> weightAdapter = null;

        if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
            weightAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main_dark, weights);
        } else {
            weightAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main, weights);
        }

        weightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSettingsPreferencesWeight.setAdapter(weightAdapter);

        // An unmatched or unset weight leaves "Pounds" selected, since it is position 0.
        switch (domainPreferences.getWeight()) {

            case "Pounds":
                spinnerSettingsPreferencesWeight.setSelection(0);
                break;
            case "Kilograms":
                spinnerSettingsPreferencesWeight.setSelection(1);
                break;

        }

        spinnerSettingsPreferencesWeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the chosen text under the key "weight".
                realmPreferences.updateDomainPreferences("weight", spinnerSettingsPreferencesWeight.getSelectedItem().toString());
                domainPreferences.setDate(spinnerSettingsPreferencesWeight.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Height options: "Centimeters" is index 0 and "Inches" is index 1.
        ArrayList<String> heightArray = new ArrayList<>();
        heightArray.add("Centimeters");
        heightArray.add("Inches");

        String[] heights = new String[heightArray.size()];
        heights = heightArray.toArray(heights);

        ArrayAdapter<String> heightAdapter = null;

        if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
            heightAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main_dark, heights);
        } else {
            heightAdapter = new ArrayAdapter<>(PreferencesActivity.this, R.layout.spinner_item_main, heights);
        }

        heightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSettingsPreferencesHeight.setAdapter(heightAdapter);

        // For example, a stored "Inches" selects index 1.
        switch (domainPreferences.getHeight()) {

            case "Centimeters":
                spinnerSettingsPreferencesHeight.setSelection(0);
                break;
            case "Inches":
                spinnerSettingsPreferencesHeight.setSelection(1);
                break;

        }

        spinnerSettingsPreferencesHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the chosen text under the key "height", the last of the six keys this
                // screen writes.
                realmPreferences.updateDomainPreferences("height", spinnerSettingsPreferencesHeight.getSelectedItem().toString());
                domainPreferences.setDate(spinnerSettingsPreferencesHeight.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity. The explicit start that follows then
        // makes back always land on DashboardActivity, whichever screen opened the settings.
        super.onBackPressed();

        Intent returnIntent = new Intent(PreferencesActivity.this, DashboardActivity.class);
        startActivity(returnIntent);

        // finish is called again after the start; calling it on an activity that is already
        // finishing has no further effect.
        finish();
    }

    /**
     * Defines what happens when an interface element is clicked on
     */
    @Override
    public void onClick(View view) {
        view.getId();

    }

    /**
     * Initializes the top navigation menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

//Checks the theme before loading the Top Nav Icon
        if (preferences.getString(APP_THEME, "Light").equals("Dark")) {
            // The menu variant follows the same theme check as the layout. Returning true makes
            // the menu show.
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_dark, menu);
        } else {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback, menu);
        }
        return true;
    }

    /**
     * Defines the functions of the drawer menu
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        //Opens the drawer option
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (id == R.id.navigation_feedback) {
            // Opens HelpCenterActivity without finishing this one, so going back from help returns
            // to this screen.
            Intent i = new Intent(PreferencesActivity.this, HelpCenterActivity.class);
            startActivity(i);
            return true;
        }


        // Any other item id goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
