/*
 * Lets the user export the app's Realm data and hand the result to a share sheet. There are three
 * ways to export: the whole database as a Realm backup (plain, or encrypted with a 64-character
 * password), every table as CSV files zipped together, or a single table as one CSV. onCreate
 * builds the themed screen and calls fillSpinners, whose selection listener sets tableFlag and
 * zipFlag. The export button runs isStoragePermissionGranted, which calls save on a worker thread
 * and then shares the file. If write permission is missing, it requests it with code 25, and
 * onRequestPermissionsResult repeats the same save-and-share step once the permission is granted.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmApps;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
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
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.data.utils.ZipManager;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.overlays.PasswordConversionOverlay;
import ca.fenvomex.atlys.overlays.ViewDialog;
import com.crashlytics.android.Crashlytics;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is kept in public fields that the listeners and the worker threads read; save
 * depends on tableFlag and zipFlag having been set by the data spinner's listener.
 */
public class ExportDatabaseActivity extends AppCompatActivity  implements View.OnClickListener {
    public SharedPreferences preferences;
    public String TAG = "ExportDatabaseActivity";
    public Spinner spinnerExportDatabaseData;
    public Spinner spinnerExportDatabaseFile;
    public EditText editTextExportDatabasePassword;
    public ActionBarDrawerToggle toggle;
    /**
     * True while the password is shown in plain text; starts false in onCreate so the field begins
     * masked.
     */
    public boolean revealToggle;
    public Button btnExportDatabase;
    /**
     * True only when "Entire Database" (position 0) is selected; save checks it before zipFlag.
     */
    public boolean tableFlag;
    /**
     * True only when "All Individual Tables" (position 1) is selected; when both flags are false,
     * save exports the single table at the spinner's position.
     */
    public boolean zipFlag;
    public NavigationView navigationView;
    public Toolbar mTopToolbar;
    public DrawerLayout drawerLayout;
    public LinearLayout LLExportDatabasePassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every theme check below reads APP_THEME from these preferences, and any value other than
        // "Dark" (including the "Light" default) selects the light resources.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_export_database_dark);
        } else {
            setContentView(R.layout.activity_export_database);
        }


        BottomNavigationView navView = (BottomNavigationView) findViewById(R.id.nav_view_bot_export_database);
        NavView.populateBottomNav(getApplicationContext(), this, navView);

        mTopToolbar = (Toolbar) findViewById(R.id.toolbarExportDatabase);

        // The toggle is created before setSupportActionBar and registered as a drawer listener, so
        // onOptionsItemSelected can hand the home button to it first.
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_export_database);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        setSupportActionBar(mTopToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }

            getSupportActionBar().setTitle("Export Database");

        }

        // The toolbar's navigation icon returns to DatabaseSettingsActivity and finishes this
        // screen, so the export screen is not left on the back stack.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DatabaseSettingsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        revealToggle = false;

        navigationView = (NavigationView) findViewById(R.id.nav_view_export_database);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        //Create Firebase analytics instance and enable or disable analytics based on user preference
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        spinnerExportDatabaseData = findViewById(R.id.spinnerExportDatabaseData);
        spinnerExportDatabaseFile = findViewById(R.id.spinnerExportDatabaseFile);
        editTextExportDatabasePassword = findViewById(R.id.editTextExportDatabasePassword);
        btnExportDatabase = findViewById(R.id.btnExportDatabase);
        LLExportDatabasePassword = findViewById(R.id.LLExportDatabasePassword);

        // Views must be looked up before this call, because the spinner listener installed here
        // uses the password field and its container.
        fillSpinners();
    }

    /**
     * Fills the file-format spinner and the data spinner. The data spinner's listener keeps the
     * flags, the password field and the file-format list in step with the chosen data set.
     */
    public void fillSpinners() {
        //Export database file formats
        ArrayAdapter<String> dataAdapter;
        List<String> fileList = new ArrayList<>();
        fileList.add("Realm File");
        fileList.add("CSV File");
        // The file spinner's first list is replaced as soon as the data spinner reports a
        // selection.
        String[] fileListSelector = fileList.toArray(new String[fileList.size()]);

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_main, fileListSelector);
        } else {
            dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_main_dark, fileListSelector);
        }

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExportDatabaseFile.setAdapter(dataAdapter);
        spinnerExportDatabaseFile.setSelection(0);

        // The positions in this list are the case numbers used by save's switch (2 is the Google
        // Fit table, 17 the group fitness challenge), so adding or reordering entries means
        // changing that switch too.
        List<String> list = new ArrayList<>();
        list.add("Entire Database");
        list.add("All Individual Tables");
        list.add("Google Fit Table");
        list.add("App Usage Table");
        list.add("Screen Time Table");
        list.add("Location Table");
        list.add("Route Table");
        list.add("Travel Mode Table");
        list.add("Counter Table");
        list.add("Steps Table");
        list.add("Calories Table");
        list.add("Sleep Table");
        list.add("Heart Rate Table");
        list.add("Weight Table");
        list.add("App Usage Summary Table");
        list.add("Screen Time Summary Table");
        list.add("Health Goal Tracker Table");
        list.add("Group Fitness Challenge Table");
        String[] listSelector = list.toArray(new String[list.size()]);

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_alt_dark, listSelector);
        } else {
            dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_alt, listSelector);
        }

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExportDatabaseData.setAdapter(dataAdapter);
        spinnerExportDatabaseData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayAdapter<String> dataAdapter;
                if (i == 0) {
                    tableFlag = true;
                    zipFlag = false;
                    // Only the whole-database backup uses a password, so the password row is fully
                    // opaque and editable only in this branch.
                    LLExportDatabasePassword.setAlpha(1.0f);
                    LLExportDatabasePassword.setEnabled(true);
                    editTextExportDatabasePassword.setEnabled(true);
                    List<String> list = new ArrayList<>();
                    list.add("Realm File");
                    String[] listSelector = list.toArray(new String[list.size()]);
                    if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                        dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_alt_dark, listSelector);
                    } else {
                        dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_alt, listSelector);
                    }
                } else if (i == 1) {
                    tableFlag = false;
                    zipFlag = true;
                    LLExportDatabasePassword.setAlpha(0.5f);
                    LLExportDatabasePassword.setEnabled(false);
                    editTextExportDatabasePassword.setEnabled(false);
                    List<String> list = new ArrayList<>();
                    list.add("Zip File");
                    String[] listSelector = list.toArray(new String[list.size()]);
                    if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                        dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_alt_dark, listSelector);
                    } else {
                        dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_alt, listSelector);
                    }
                } else {
                    tableFlag = false;
                    zipFlag = false;
                    LLExportDatabasePassword.setAlpha(0.5f);
                    LLExportDatabasePassword.setEnabled(false);
                    editTextExportDatabasePassword.setEnabled(false);
                    List<String> list = new ArrayList<>();
                    list.add("CSV File");
                    String[] listSelector = list.toArray(new String[list.size()]);
                    if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                        dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_alt_dark, listSelector);
                    } else {
                        dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_alt, listSelector);
                    }
                }

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerExportDatabaseFile.setAdapter(dataAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //required for override
            }
        });

        // A Spinner reports its initial selection to the listener once it is laid out. Selecting 0
        // here makes the first callback apply the "Entire Database" state, so the flags and file
        // list start consistent.
        spinnerExportDatabaseData.setSelection(0);
    }

    /**
     * Despite its name, this returns nothing. It checks the permission and runs the whole export
     * on a new thread, so the Realm and CSV work stays off the UI thread.
     */
    public void isStoragePermissionGranted() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // The backup toasts from this thread, which needs a Looper for that.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    // WRITE_EXTERNAL_STORAGE is checked, but the file is written to the app's
                    // external cache directory. getExternalCacheDir can return null when that
                    // storage is unavailable, in which case getPath throws and the catch below
                    // only prints the trace.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        File ef = save(getExternalCacheDir().getPath());

                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // If save returned null (blank data, wrong password length, failure),
                        // Uri.fromFile throws a NullPointerException and no share sheet appears;
                        // the user has already been told why through Message.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ef));
                        // The wildcard type lets any receiving app be offered, whether the file is
                        // a Realm backup, a zip or a CSV.
                        intent.setType("*/*");
                        Intent shareIntent = Intent.createChooser(intent, null);
                        startActivity(shareIntent);
                    } else { //request permission
                        Log.v(TAG, "Permission is revoked");
                        // Request code 25 must match the check in onRequestPermissionsResult,
                        // which is where the export continues after the user answers.
                        ActivityCompat.requestPermissions(ExportDatabaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 25);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        t.start();

    }

    @Override
    public void onClick(View view) {
        // Handles both the export button and the password reveal button by view id; any other view
        // falls through and does nothing.
        switch (view.getId()) {
            case R.id.btnExportDatabase:
                isStoragePermissionGranted();
                break;
            case R.id.btnExportPasswordReveal:
                // Alternates between masking the password and showing it as typed. The reveal
                // button is dimmed to 0.5 while the text is visible and restored to full opacity
                // when it is masked again.
                if (revealToggle) {
                    editTextExportDatabasePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    revealToggle = false;
                    findViewById(R.id.btnExportPasswordReveal).setAlpha(1.0f);
                } else {
                    editTextExportDatabasePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    revealToggle = true;
                    findViewById(R.id.btnExportPasswordReveal).setAlpha(0.5f);
                }
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            getMenuInflater().inflate(R.menu.top_nav_menu_export_import_database_activity_dark, menu);
        } else {
            getMenuInflater().inflate(R.menu.top_nav_menu_export_import_database_activity, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The drawer toggle gets first refusal so the home icon opens and closes the drawer before
        // the menu ids are checked.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (id == R.id.navigation_feedback) {
            Intent intent = new Intent(this, HelpCenterActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.navigation_password_conversion) {
            PasswordConversionOverlay passwordConversionOverlay = new PasswordConversionOverlay(this);
            passwordConversionOverlay.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues the export only for request 25 and only when the first result is a grant; a
        // denial leaves the screen idle. The thread body repeats the save-and-share sequence in
        // isStoragePermissionGranted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 25) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        File ef = save(getExternalCacheDir().getPath());
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ef));
                        intent.setType("*/*");
                        Intent shareIntent = Intent.createChooser(intent, null);
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            t.start();
        }
    }

    /**
     * Runs on a worker thread, shows a progress dialog and writes the export under filePath,
     * returning the file to share or null. The branch is chosen by tableFlag, then zipFlag, then
     * the data spinner's position. User messages are posted through runOnUiThread.
     */
    public File save(String filePath) {
        final ViewDialog viewDialog = new ViewDialog(ExportDatabaseActivity.this);
        runOnUiThread(new Runnable() {
            public void run() {
                viewDialog.showDialog();
            }
        });

        try {
            // Returning from inside the try still runs the finally block, so the progress dialog
            // is hidden on every exit path, including early returns and exceptions.
            if (tableFlag) {
                //Exports database using the provided password
                //If password field left blank, database is backed up without encryption
                final String password = editTextExportDatabasePassword.getText().toString();
                Log.d(TAG, "Password Length" + password.length());
                // Whitespace is stripped before testing, so a field holding only spaces counts as
                // blank and produces an unencrypted backup.
                if (password.replaceAll("\\s+", "").equals("")) {
                    return new RealmBackupRestore(this).backup();
                }

                // The length check counts characters: a 10-character entry shows "Password length:
                // 10" and returns null, while exactly 64 characters goes on to the encrypted
                // backup.
                if (password.length() != 64) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Message.message(ExportDatabaseActivity.this, "Password must be 64 characters long\nPassword length: " + password.length());
                        }
                    });
                    return null;
                } else {
                    // The salt is derived from the password itself. With Base64.DEFAULT, 64 ASCII
                    // bytes become 88 characters, wrapped after 76 and ending with a newline;
                    // non-ASCII characters give more bytes, since getBytes uses the platform
                    // charset.
                    String saltString = Base64.encodeToString(password.getBytes(), android.util.Base64.DEFAULT);
                    Crashlytics.log("Export database");
                    return new RealmBackupRestore(this).backupEncrypted(saltString, password);
                }
            } else if (zipFlag) { // export zip of csv files
                runOnUiThread(new Runnable() {
                    public void run() {
                        Message.message(ExportDatabaseActivity.this, "Generating files");
                    }
                });
                Log.d(TAG, "Generating Zip files");
                Crashlytics.log("Export Zip files");

                // Each table exporter writes its own CSV under filePath; these seventeen files,
                // including the program metadata table, become the zip entries.
                File csvFile0 = new RealmHealth(this).dataToCSVFile(filePath);
                File csvFile1 = new RealmApps(this).dataToCSVFile(filePath);
                File csvFile2 = new RealmPhone(this).dataToCSVFile(filePath);
                File csvFile3 = new RealmLocation(this).dataToCSVFile(filePath);
                File csvFile4 = new RealmRoute(this).dataToCSVFile(filePath);
                File csvFile5 = new RealmTravelMode(this).dataToCSVFile(filePath);
                File csvFile6 = new RealmCounter(this).dataToCSVFile(filePath);
                File csvFile7 = new RealmSummarySteps(this).dataToCSVFile(filePath);
                File csvFile8 = new RealmSummaryCalories(this).dataToCSVFile(filePath);
                File csvFile9 = new RealmSummarySleep(this).dataToCSVFile(filePath);
                File csvFile10 = new RealmSummaryHeartRate(this).dataToCSVFile(filePath);
                File csvFile11 = new RealmSummaryWeight(this).dataToCSVFile(filePath);
                File csvFile12 = new RealmSummaryAppUsage(this).dataToCSVFile(filePath);
                File csvFile13 = new RealmSummaryScreenTime(this).dataToCSVFile(filePath);
                File csvFile14 = new RealmGoal(this).dataToCSVFile(filePath);
                File csvFile15 = new RealmFitnessChallenge(this).dataToCSVFile(filePath);
                File csvFile16 = new RealmProgramMetaData(this).dataToCSVFile(filePath);

                // If any exporter returned null, its getPath call throws here and the catch block
                // reports "Database/Table backup failed".
                String[] files = new String[]{csvFile0.getPath(), csvFile1.getPath(), csvFile2.getPath(), csvFile3.getPath(),
                        csvFile4.getPath(), csvFile5.getPath(), csvFile6.getPath(), csvFile7.getPath(), csvFile8.getPath(),
                        csvFile9.getPath(), csvFile10.getPath(), csvFile11.getPath(), csvFile12.getPath(), csvFile13.getPath(),
                        csvFile14.getPath(), csvFile15.getPath(), csvFile16.getPath()};

                ZipManager zipManager = new ZipManager();
                // The archive name is fixed, so every zip export targets the same path in the
                // cache directory.
                File ef = new File(filePath + "/AtlysTables.zip");
                zipManager.zip(files, ef);
                return ef;
            } else { //Selected data and file type selection
                Log.d(TAG, "Generating a CSV file for position " + spinnerExportDatabaseData.getSelectedItemPosition());
                Crashlytics.log("Export CSV Files");
                // Case numbers follow the order of the list built in fillSpinners. Positions 0 and
                // 1 never reach here because one of the flags is set for them.
                switch (spinnerExportDatabaseData.getSelectedItemPosition()) {
                    case 2: //Health
                        return new RealmHealth(this).dataToCSVFile(filePath);
                    case 3: //Apps
                        return new RealmApps(this).dataToCSVFile(filePath);
                    case 4: //Phone
                        return new RealmPhone(this).dataToCSVFile(filePath);
                    case 5: //Location
                        return new RealmLocation(this).dataToCSVFile(filePath);
                    case 6: //Route
                        return new RealmRoute(this).dataToCSVFile(filePath);
                    case 7: //Travel Mode
                        return new RealmTravelMode(this).dataToCSVFile(filePath);
                    case 8: //Counter
                        return new RealmCounter(this).dataToCSVFile(filePath);
                    case 9: //Summary Steps
                        return new RealmSummarySteps(this).dataToCSVFile(filePath);
                    case 10: //Summary Calories
                        return new RealmSummaryCalories(this).dataToCSVFile(filePath);
                    case 11: //Summary Sleep
                        return new RealmSummarySleep(this).dataToCSVFile(filePath);
                    case 12: //Summary Heart Rate
                        return new RealmSummaryHeartRate(this).dataToCSVFile(filePath);
                    case 13: //Summary Weight
                        return new RealmSummaryWeight(this).dataToCSVFile(filePath);
                    case 14: //Summary App Usage
                        return new RealmSummaryAppUsage(this).dataToCSVFile(filePath);
                    case 15: //Summary Screen Time
                        return new RealmSummaryScreenTime(this).dataToCSVFile(filePath);
                    case 16: //Goal
                        return new RealmGoal(this).dataToCSVFile(filePath);
                    case 17: //Fitness Challenge
                        return new RealmFitnessChallenge(this).dataToCSVFile(filePath);
                    case 18: //Program Meta Data
                        return new RealmProgramMetaData(this).dataToCSVFile(filePath);
                    // An unmatched position leaves the switch and falls through to the null return
                    // after the try block.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    Message.message(ExportDatabaseActivity.this, "Database/Table backup failed");
                }
            });
            return null;
        } finally {
            viewDialog.hideDialog();
        }
        // Reached only when the switch matched no case; the caller gets null as for any other
        // failed export.
        return null;
    }
}
