/*
 * Lets the user join an existing program by typing or scanning a QR code, then decrypts it and
 * saves it. The scan result fills the same text field that the OK button reads. On OK, the text is
 * split at character 64, decrypted, turned into program metadata and inserted into Realm. On
 * success, stored widgets whose name matches the "name" extra are added to the first dashboard
 * page, and the app restarts at the dashboard with a cleared task. The screen also sets up the
 * themed layout, the navigation drawer, the bottom navigation and the feedback menu, and it starts
 * Realm each time it becomes visible.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ProgramJoinActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    public EditText editJoinProgramCode;
    public LinearLayout LLJoinProgramScan;
    public Button btnJoinProgramOk;
    public ImageView imageViewJoinProgram;

    /**
     * Widget name passed in through the "name" intent extra; on a successful join it chooses which
     * stored widgets go onto the dashboard.
     */
    public String name;

    public Toolbar mTopToolbar;
    public ActionBarDrawerToggle toggle;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    public String TAG = "ProgramJoinActivity";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The integrator returns null for results that don't belong to its scan request, which
        // leads to the "Nothing scanned" toast.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // When the contents are null the field is left as it was and no message appears.
            if (scanResult.getContents() == null) {
                return;
            }
            // The scanned text replaces whatever was typed, and it is processed only when the user
            // presses OK.
            editJoinProgramCode.setText(scanResult.getContents());
            Log.e(TAG, scanResult.getContents());
        } else {
            Toast.makeText(this, "Nothing scanned", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.LLJoinProgramScan: {
                // The scanner is locked to one orientation through the custom capture activity,
                // beeps on a hit and keeps the barcode image.
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.setPrompt("Scan");
                scanIntegrator.setBeepEnabled(true);
                // Only QR codes are accepted.
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                scanIntegrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.setBarcodeImageEnabled(true);
                scanIntegrator.initiateScan();
                break;
            }
            case R.id.btnJoinProgramOk:
                // Input that is empty or only whitespace is rejected; for example, "   " becomes
                // "" after all whitespace is removed.
                if (editJoinProgramCode.getText() == null || editJoinProgramCode.getText().toString().replaceAll("\\s+","").equals(""))
                {
                    Message.message(this, "Need Proper Code");
                }else {
                    try {
                        // The first 64 characters are passed as decrypt's second argument and the
                        // rest as its first; for a 100-character input that is characters 0–63 and
                        // then 64–99. Input shorter than 64 characters makes substring throw, and
                        // the catch below reports it as a decryption error.
                        String input = editJoinProgramCode.getText().toString();

                        Log.e(TAG, input.substring(64));
                        Log.e(TAG, input.substring(0, 64));

                        String decryptedInput = ProgramStartActivity.decrypt(input.substring(64), input.substring(0, 64));
                        Log.e(TAG, decryptedInput);
                        // Widgets are added and navigation happens only when the synchronous
                        // insert reports success; otherwise the user stays on this screen with an
                        // error message.
                        if (BasicRealm.basicInsertSync(ProgramStartActivity.inputValueToDomainProgramMetaData(decryptedInput, false))) {
                            Message.message(this, "Program saved");
                            DashboardPages pages = new DashboardPages(this);
                            // When no widget list is stored, the default is the JSON of an empty
                            // list, so the loop below runs zero times.
                            String widgetsList = preferences.getString(Constants.ALL_WIDGETS, new Gson().toJson(new ArrayList<Widget>()));
                            Type type = new TypeToken<ArrayList<Widget>>() {
                            }.getType();
                            ArrayList<Widget> widgets = new Gson().fromJson(widgetsList, type);
                            for (int i = 0; i < widgets.size(); i++){
                                // If the "name" extra was absent, equals(null) is false for every
                                // widget, so nothing is added, but the success toast still shows.
                                if (widgets.get(i).getName().equals(name)) {
                                    // The find check runs before each add, so a widget already on
                                    // page 0 is not added a second time.
                                    if (!pages.findWidgetByName(0, widgets.get(i))) {
                                        pages.addWidgetToDashboard(0, widgets.get(i));
                                    }
                                }
                            }
                            Toast.makeText(this, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                            com.crashlytics.android.Crashlytics.log("Program Added");
                            Intent intent2 = new Intent(this, DashboardActivity.class);
                            // Clearing the task makes the dashboard the only screen left, so Back
                            // can't return to the join flow.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent2);
                            finish();
                        } else {
                            Message.message(this, "Error saving program");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Message.message(this, "Decryption Error");
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences is set here, before onCreateOptionsMenu and onStart read it.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_join_program_dark);
        } else {
            setContentView(R.layout.activity_join_program);
        }
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_join_program);
        NavView.populateBottomNav(getApplicationContext(), this, bottomNavigationView);
        mTopToolbar = findViewById(R.id.toolbarJoinProgram);
        drawerLayout = findViewById(R.id.activity_join_program);
        // The drawer toggle is registered as a listener and synced so its icon matches the
        // drawer's current open or closed state.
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

        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        navigationView = findViewById(R.id.nav_view_join_program);
        NavView.populateNav(getApplicationContext(), this, navigationView);
        // Analytics collection follows the stored crash-report flag, and it is off when the flag
        // is absent.
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }
        editJoinProgramCode = findViewById(R.id.editJoinProgramCode);
        LLJoinProgramScan = findViewById(R.id.LLJoinProgramScan);
        btnJoinProgramOk = findViewById(R.id.btnJoinProgramOk);
        imageViewJoinProgram = findViewById(R.id.imageViewJoinProgram);
        name = getIntent().getStringExtra("name");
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
        // The drawer toggle gets the first chance to consume the item, and the feedback entry
        // opens the help center.
        if (toggle.onOptionsItemSelected(item))
            return true;
        if (id == R.id.navigation_feedback) {
            startActivity(new Intent(getApplicationContext(), HelpCenterActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Realm is started on every start with the preferences loaded in onCreate, which must
        // therefore have run first.
        RealmBackupRestore.startRealm(this, preferences);
    }
}
