/*
 * Lets the user create a counter widget or, when opened with a "Label" extra, update or remove an
 * existing counter. onCreate chooses the light or dark layout from the theme stored in encrypted
 * shared preferences, wires the toolbar, drawer and bottom navigation, and reads the "Label" and
 * "index" extras. With no label, the save button calls save(), which inserts a new counter through
 * RealmCounter and adds the widget at the given index to dashboard page 0. With a label,
 * createRemoveButton adds a remove button and rebinds the save button to update. The colour picker
 * in onClick fills colorValue, which both save paths pass on, and every successful path opens
 * DashboardActivity and finishes this one.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

import top.defaults.colorpicker.ColorPickerPopup;

public class CounterActivity extends AppCompatActivity implements View.OnClickListener {
    public String TAG = CounterActivity.class.getSimpleName();


    /**
     * Position in the stored widget list, taken from the "index" extra and -1 when the extra is
     * absent; save() uses it only when it falls inside the list.
     */
    public int index;

    // widgets
    public Toolbar mTopToolbar;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle toggle;
    public LinearLayout LLCounter;

    // realm
    public RealmCounter realmCounter;

    // SHARED PREFERENCES
    public SharedPreferences preferences;

    /**
     * Only clicks whose view id is colorPickerCounter are handled; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.colorPickerCounter) {
            ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(this);
            builder.initialColor(2133933203);
            builder.enableBrightness(true);
            builder.enableAlpha(true);
            builder.okTitle("Save");
            builder.cancelTitle("Cancel");

            builder.showIndicator(true);
            builder.showValue(false);

            ColorPickerPopup colorPickerDialog = builder.build();
            // The popup is anchored to the colour button. The label background gets the full
            // colour including alpha, and the button text gets toHexString of the raw int.
            // colorValue keeps only the RGB part: for 0x80FF0000 the button shows "80ff0000" and
            // colorValue becomes "#FF0000".
            colorPickerDialog.show(colorPicker, new ColorPickerPopup.ColorPickerObserver() {
                @Override
                public void onColorPicked(int pickedColor) {
                    editCounterLabel.setBackgroundColor(pickedColor);
                    colorPicker.setText(Integer.toHexString(pickedColor));
                    colorValue = String.format("#%06X", (0xFFFFFF & pickedColor));
                }
            });
        }
    }

    public Button btnCounterSave;
    public Date timestampValue;
    public EditText editCounterLabel;
    public Button colorPicker;
    public String colorValue;
    public String counterLabel;

    /**
     * Switches the screen into edit mode by appending a remove button to LLCounter and replacing
     * the save button's listener. It relies on LLCounter and btnCounterSave already being found,
     * so onCreate calls it only after those lookups.
     */
    public Button createRemoveButton() {

        // dynamically create these
        Button button = new Button(CounterActivity.this);
        button.setText("Remove Counter for " + counterLabel);
        button.setBackground(ContextCompat.getDrawable(CounterActivity.this, R.drawable.insert_button_default));
        button.setTextColor(ContextCompat.getColor(CounterActivity.this, R.color.colorWhite));

        // Full width with weight 1.0f, so the button shares LLCounter's space with its other
        // weighted children.
        button.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        ));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // removeAllByLabel reports success as a boolean. On success the dashboard is
                // started and this activity finished, so it does not stay on the back stack for
                // the removed counter.
                if (realmCounter.removeAllByLabel(counterLabel)) {
                    Toast.makeText(CounterActivity.this, "Widget Successfully Removed", Toast.LENGTH_SHORT).show();
                    // switch screen to dashboard
                    Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(CounterActivity.this, "Widget Unsuccessfully Removed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        LLCounter.addView(button);

        // This listener replaces the one set in onCreate, so in edit mode a tap updates the
        // existing counter instead of inserting a new one.
        btnCounterSave.setText("Update Counter");
        btnCounterSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.e(TAG, colorPicker.getText().toString());
                    // Uses the same checks as save(). It rejects the input if the colour button
                    // still shows the pick_a_color text or if the label is empty after removing
                    // all whitespace. The same label message is shown even when only the colour is
                    // missing.
                    if (editCounterLabel.getText() == null ||
                            colorPicker.getText().toString().
                                    equals(getResources().
                                            getString(R.string.pick_a_color)) ||
                            editCounterLabel.getText().
                                    toString().replaceAll("\\s+", "").equals("") // does not save with a blank input
                            ) {
                        Toast.makeText(getApplicationContext(), "Please enter label name", Toast.LENGTH_LONG).show();
                    } else {
                        // Passes the original label from the intent together with the edited text
                        // and colour, so the existing entry can be found under its old name.
                        if (realmCounter.updateAndInsert(counterLabel, editCounterLabel.getText().toString(), colorValue)) {
                            Toast.makeText(CounterActivity.this, "Widget Successfully Updated", Toast.LENGTH_SHORT).show();
                            Crashlytics.log("Counter Added");
                            // switch screen to dashboard
                            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(CounterActivity.this, "Widget Unsuccessfully Updated", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the update path ends here and is shown as a failed update.
                    e.printStackTrace();
                    Toast.makeText(CounterActivity.this, "Widget Unsuccessfully Updated", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return button;
    }

    /**
     * The superclass call finishes the activity, and a fresh DashboardActivity is then started, so
     * leaving this screen by Back always lands on the dashboard.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are read before setContentView because the theme picks the layout. The
        // default is "Light", and any stored value other than "Dark" gives the light layout.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(CounterActivity.this);
        String theme = preferences
                .getString(Constants.APP_THEME, "Light");

        if (theme.equals("Dark")) {
            setContentView(R.layout.activity_counter_dark);
        } else {
            setContentView(R.layout.activity_counter);
        }

        BottomNavigationView navView = findViewById(R.id.nav_view_bot_counter);
        NavView.populateBottomNav(getApplicationContext(), this, navView);

        // toolbar stuff
        mTopToolbar = findViewById(R.id.toolbarCounter);

        // navigation view

        drawerLayout = findViewById(R.id.activity_counter);

        // The drawer toggle is registered as a drawer listener and synced so that
        // onOptionsItemSelected can delegate to it.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        setSupportActionBar(mTopToolbar);
        // display the home button with the above icon

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (theme.equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Custom Counter");
        }
        // The toolbar's navigation icon is routed to onBackPressed, so it also returns to the
        // dashboard.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        navigationView = findViewById(R.id.nav_view_counter);

        NavView.populateNav(getApplicationContext(), this, navigationView);

        preferences = PreferenceMethods.getEncryptedSharedPreferences(CounterActivity.this);

        // analytics
        boolean hasPermission = preferences.getBoolean(Constants.CRASH_REPORT, false);
        // Analytics collection follows the CRASH_REPORT flag, which is off when the key has never
        // been stored.
        if (hasPermission) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        realmCounter = new RealmCounter(CounterActivity.this);

        editCounterLabel = findViewById(R.id.editCounterLabel);
        colorPicker = findViewById(R.id.colorPickerCounter);

        // A null label means create mode: only save() is bound and no remove button is added.
        counterLabel = getIntent().getStringExtra("Label");

        index = getIntent().getIntExtra("index", -1);

        btnCounterSave = findViewById(R.id.btnCounterSave);
        LLCounter = findViewById(R.id.LLCounter);

        btnCounterSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        if (counterLabel != null) {
            createRemoveButton();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        // feedback menu
        String theme = preferences
                .getString(Constants.APP_THEME, "Light");

        if (theme.equals("Dark")) {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_dark, menu);
        } else {
            getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //open or close navigation drawer
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (id == R.id.navigation_feedback) {
            Intent intent = new Intent(CounterActivity.this, HelpCenterActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the input, then stores a new counter stamped with the current time and registers
     * its widget on dashboard page 0. Any exception is caught and shown as a failed add.
     */
    public void save() {
        try {
            if (editCounterLabel.getText() == null ||
                    colorPicker.getText().toString().
                            equals(getResources().
                                    getString(R.string.pick_a_color)) ||
                    editCounterLabel.getText().
                            toString().replaceAll("\\s+", "").equals("") // does not save with a blank input
                    ) {
                Toast.makeText(getApplicationContext(), "Please enter label name", Toast.LENGTH_LONG).show();
            } else {
                timestampValue = new Date();
                // Argument order is timestamp, 0L, colour hex, label text. colorValue is set by
                // onColorPicked, which also changes the button text that the check above requires
                // to differ from pick_a_color.
                realmCounter.insert(timestampValue, 0L, colorValue, editCounterLabel.getText().toString());

                // add widget persistence
                DashboardPages dp = new DashboardPages(this);
                // ALL_WIDGETS holds a Gson-serialised list of Widget. When the key is missing, the
                // default is the JSON of an empty list, so the index check below fails and nothing
                // is added to the dashboard.
                String preferenceString = preferences.getString(Constants.ALL_WIDGETS, (new Gson().toJson(new ArrayList<Widget>())));

                java.lang.reflect.Type type = new TypeToken<ArrayList<Widget>>() {
                }.getType();
                ArrayList<Widget> retrievedListOfWidgets = new Gson().fromJson(preferenceString, type);

                // do a check in the list to see whether the widget exists for the current query
                if (index >= 0 && index < retrievedListOfWidgets.size()
                        && !dp.findWidgetByName(0, retrievedListOfWidgets.get(index))) {
                    dp.addWidgetToDashboard(0, retrievedListOfWidgets.get(index));
                }

                Toast.makeText(CounterActivity.this, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                Crashlytics.log("Counter Added");

                // switch screen to dashboard
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // Covers failures from the insert, the Gson parsing and the dashboard update alike, so
            // a counter may already be stored even when this message appears.
            e.printStackTrace();
            Toast.makeText(CounterActivity.this, "Widget Unsuccessfully Added", Toast.LENGTH_SHORT).show();
        }
    }
}
