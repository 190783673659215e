/*
 * Lets the user pick one data table as the import target, choose a file through the system picker,
 * and load that file into the chosen table. onCreate reads the target name from the launching
 * intent, stores it in preferences, and builds one tappable tile per table returned by
 * DataSetUtils, highlighting the tile whose id matches. Tapping a tile changes currentSource, and
 * the upload button checks storage permissions and opens the picker. onActivityResult copies the
 * picked content to a cache file and hands it to populateFields, which runs the importer matching
 * currentSource on a worker thread behind a progress dialog and reports the outcome in a toast.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmApps;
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
import ca.fenvomex.atlys.data.utils.DataSetUtils;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.domain.model.UserTables;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.overlays.ViewDialog;

import com.crashlytics.android.Crashlytics;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Also serves as the click listener for its own views; onClick only reacts to the upload button
 * id.
 */
public class ImportDataSetActivity extends AppCompatActivity implements View.OnClickListener {
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle toggle;
    public Toolbar mTopToolbar;
    public NavigationView navigationView;

    /**
     * LLImportTables is the container that populateTables fills with one tile per user table.
     */
    public FlexboxLayout LLImportTables, LLImportFields;

    public String TAG = "ImportDataSetActivity";

    /**
     * Tables offered for import, filled from DataSetUtils.init(false) in onCreate; each entry's
     * table id is both the tile label and the key compared with currentSource.
     */
    public ArrayList<UserTables> userTables;

    /**
     * Name of the selected import target. It is compared by exact string against the cases in
     * populateFields, so a tile label that matches no case imports nothing and reports failure.
     */
    public String currentSource;

    public DataSetUtils dataSetUtils;

    /**
     * Tiles in the same order they were added to LLImportTables, kept so a click can reset every
     * tile before highlighting one.
     */
    public ArrayList<LinearLayout> allButtons;

    /**
     * Request code passed to startActivityForResult in getCSV and checked in onActivityResult to
     * recognise the picker's reply.
     */
    public int ACTIVITY_CHOOSE_FILE1 = 21;

    public Button btnImportUpload, btnImportInsert;

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    /**
     * Screen size in pixels, captured in onCreate before populateTables runs, because
     * createTableButton sizes tiles from width.
     */
    public int height, width;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme, crash-report and source settings are all read from and written to this encrypted
        // store.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();

        // Any value other than exactly "Dark", including a missing key, selects the light layout.
        String theme = preferences.getString(Constants.APP_THEME, "Light");
        if (theme.equals("Dark")) {
            setContentView(R.layout.activity_import_dark);
        }else{
            setContentView(R.layout.activity_import);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_import);
        NavView.populateBottomNav(getApplicationContext(),this, bottomNavigationView);

        //Setup the side drawer
        mTopToolbar = findViewById(R.id.toolbarImport);

        // The drawer toggle is registered here, and onOptionsItemSelected later gives it the first
        // chance at each menu tap.
        drawerLayout = findViewById(R.id.activity_import);
        toggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.Open,R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (theme.equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this,R.drawable.ic_back_dark));
            }else{
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this,R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Import");
        }
        // The navigation icon acts as a back button rather than opening the drawer.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        navigationView = findViewById(R.id.nav_view_import);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        // Analytics collection follows the crash-report preference, which counts as off when
        // unset.
        boolean crashReport = preferences.getBoolean(Constants.CRASH_REPORT,false);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if(crashReport) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }else{
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }

        LLImportTables = findViewById(R.id.LLImportTables);
        btnImportUpload = findViewById(R.id.btnImportUpload);

        // With no extras, currentSource stays null, null is written to preferences, and no tile
        // starts highlighted.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            currentSource = bundle.getString(Constants.CURRENT_SOURCE);
        }
        editor.putString(Constants.CURRENT_SOURCE, currentSource);
        editor.apply();

        allButtons = new ArrayList<>();

        // The list returned here must exist before populateTables is called just below, since that
        // method loops over it.
        dataSetUtils = new DataSetUtils(this);
        userTables = dataSetUtils.init(false);

        populateTables();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        String theme = preferences.getString(Constants.APP_THEME, "Light");
        if (theme.equals("Dark")) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.top_nav_menu_with_feedback_dark, menu);
        }else{
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.top_nav_menu_with_feedback, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =item.getItemId();

        //noinspection SimplifiableIfStatement
        if(toggle.onOptionsItemSelected(item)){
            return true;
        }
        // Only the feedback item is handled here; other ids fall through to the superclass.
        switch(id){
            case R.id.navigation_feedback:
                startActivity(new Intent(this,HelpCenterActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the tile grid from scratch; clearing both the container and allButtons first keeps
     * the two in step if this runs again. For example, with currentSource "Steps" the tile whose
     * table id is "Steps" gets the active style and every other tile the inactive one. Any
     * exception while building is printed and the grid is left partly filled.
     */
    public void populateTables(){
        try {
            LLImportTables.removeAllViews();
            allButtons.clear();
            for (int x = 0; x < userTables.size(); x++) {
                LinearLayout linearLayout = createTableButton(userTables.get(x).getTableId());
                LLImportTables.addView(linearLayout);
                allButtons.add(linearLayout);
                if(currentSource != null && currentSource.equals(userTables.get(x).getTableId())){
                    acitivateButton(linearLayout);
                }else {
                    deactivateButton(linearLayout);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Styles a tile as selected. Relies on the label TextView being the tile's first child, as
     * createTableButton builds it.
     */
    public void acitivateButton(LinearLayout linearLayout){
        linearLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.insert_button_main));
        TextView textView = (TextView) linearLayout.getChildAt(0);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBtnText));
    }

    /**
     * Counterpart of acitivateButton for a single tile, using the inactive background and text
     * colour.
     */
    public void deactivateButton(LinearLayout linearLayout){
        linearLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.default_button_inactive));
        TextView textView = (TextView) linearLayout.getChildAt(0);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBtn));
    }

    //Just deactivate all the buttons
    public void deactivateButtons(ArrayList<LinearLayout> linearLayouts){
        // Same styling as deactivateButton, applied to every tile in the list.
        for(int x = 0; x < linearLayouts.size(); x++) {
            linearLayouts.get(x).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.default_button_inactive));
            TextView textView = (TextView) linearLayouts.get(x).getChildAt(0);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBtn));
        }
    }

    /**
     * Builds a vertical tile with the table name in a first TextView and an empty second TextView,
     * themed for dark or light. The initial insert_button_default background is replaced by
     * populateTables right after creation.
     */
    public LinearLayout createTableButton(final String src){
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(linearLayout.VERTICAL);
        TextView textView = new TextView(this);
        textView.setText(src);

        linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.insert_button_default));
        if(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textView.setTextColor(ContextCompat.getColor(this,R.color.colorTxtAlt2Dark));
        }else{
            textView.setTextColor(ContextCompat.getColor(this,R.color.colorTxtAlt2));
        }
        TextView textViewVal = new TextView(this);
        if(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            textViewVal.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMainDark));
        }else{
            textViewVal.setTextColor(ContextCompat.getColor(this,R.color.colorTxtMain));
        }
        // Example: on a 1080-pixel-wide screen this sets a width of 540 pixels.
        textViewVal.setWidth(Math.round(width/2));
        LinearLayout.LayoutParams layoutParamsValue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewVal.setLayoutParams(layoutParamsValue);

        linearLayout.addView(textView);
        linearLayout.addView(textViewVal);
        LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParamsText);

        //Set up the overall button layout and its click handler
        linearLayout.setOrientation(linearLayout.VERTICAL);
        // Tile size in pixels is half the screen width minus 32, by 150 tall, with 8-pixel margins
        // on each side; on a 1080-pixel screen that is 508 by 150.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width/2 - 32,150);
        lp.setMargins(8,8,8,8);
        linearLayout.setLayoutParams(lp);
        // A click changes only the in-memory currentSource; the preference written in onCreate
        // keeps the value the activity was started with.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deactivateButtons(allButtons);
                acitivateButton(linearLayout);
                currentSource = src;
            }
        });

        return linearLayout;

    }

    /**
     * Opens the system chooser for any openable content type, not only CSV; the reply arrives in
     * onActivityResult under ACTIVITY_CHOOSE_FILE1.
     */
    public void getCSV(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Open CSV"),ACTIVITY_CHOOSE_FILE1);
        // This sets the result this activity will return to its own caller, independent of what
        // the picker returns.
        setResult(RESULT_OK);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and is ignored.
        if (requestCode == ACTIVITY_CHOOSE_FILE1 && resultCode == RESULT_OK) {
            try {
                InputStream is = getContentResolver().openInputStream(data.getData());
                // Each import reuses the same cache file name, so a new pick overwrites the
                // previous copy.
                File file = new File(getCacheDir(), "temp.csv");
                try (OutputStream out = new FileOutputStream(file)) {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[4096];
                    int len;
                    // Copies in 4096-byte chunks until read returns -1 at end of stream; a
                    // 10000-byte file takes reads of 4096, 4096 and 1808 bytes.
                    while ((len = is.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                }
                // Called only after the copy completes and try-with-resources has closed the
                // output stream.
                populateFields(file);
            }catch(Exception e){
                // Errors opening or copying the content are printed and no import starts.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when neither read nor write storage permission is granted; if either one
     * is held, the picker opens.
     */
    private boolean checkPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only forwards to the superclass, so granting a permission does not open the picker; the
        // user has to tap upload again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnImportUpload:
                if(!checkPermission()){
                    // Two separate requests with codes 1 and 2, one per permission.
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                }else {
                    getCSV();
                }
                break;
        }
    }

    /**
     * The file must already be fully written, since it is read on the new thread while the UI
     * thread carries on.
     */
    public void populateFields(final File file) {
        Thread thread = new Thread(){
            @Override
            public void run() {
                // The import runs off the UI thread while a progress dialog is shown
                final ViewDialog viewDialog = new ViewDialog(ImportDataSetActivity.this);

                try {
                    // Gives this worker thread a Looper before any importer runs; the loop itself
                    // is never started here.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    // Showing and hiding the dialog are posted to the UI thread because views may
                    // only be touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewDialog.showDialog();
                        }
                    });

                    //Log the action
                    Crashlytics.log("Import Data Set");

                    boolean success = false;

                    // Selects the importer by exact name. A name with no case leaves success false
                    // and shows the error toast; a null currentSource makes the switch throw,
                    // which the catch prints, so no toast appears.
                    switch(currentSource){
                        case "Screen Time":
                            success = new RealmPhone(getApplicationContext()).CSVtoPhoneActivity(file);
                            break;
                        case "Google Fit":
                            success = new RealmHealth(getApplicationContext()).CSVtoHealth(file);
                            break;
                        case "Location":
                            success = new RealmLocation(getApplicationContext()).CSVtoLocation(file);
                            break;
                        case "App Usage":
                            success = new RealmApps(getApplicationContext()).CSVtoApps(file);
                            break;
                        case "Route":
                            success = new RealmRoute(getApplicationContext()).CSVtoRoute(file);
                            break;
                        // From here on, importers receive the activity itself instead of the
                        // application context.
                        case "Custom Counter":
                            success = new RealmCounter(ImportDataSetActivity.this).importCSV(file);
                            break;
                        case "Travel Mode":
                            success = new RealmTravelMode(ImportDataSetActivity.this).importCSV(file);
                            break;
                        case "Steps":
                            success = new RealmSummarySteps(ImportDataSetActivity.this).CSVtoSteps(file);
                            break;
                        case "Calories":
                            success = new RealmSummaryCalories(ImportDataSetActivity.this).CSVtoCalories(file);
                            break;
                        case "Sleep":
                            success = new RealmSummarySleep(ImportDataSetActivity.this).CSVtoSleep(file);
                            break;
                        case "Heart Rate":
                            success = new RealmSummaryHeartRate(ImportDataSetActivity.this).CSVtoHeartRate(file);
                            break;
                        case "Weight":
                            success = new RealmSummaryWeight(ImportDataSetActivity.this).CSVtoWeight(file);
                            break;
                        case "Screen Time Summary":
                            success = new RealmSummaryScreenTime(ImportDataSetActivity.this).CSVtoSummaryScreenTime(file);
                            break;
                        case "App Usage Summary":
                            success = new RealmSummaryAppUsage(ImportDataSetActivity.this).CSVtoSummaryAppUsage(file);
                            break;
                        case "Health Goal Tracker":
                            success = new RealmGoal(ImportDataSetActivity.this).CSVtoGoal(file);
                            break;
                        case "Group Fitness":
                            success = new RealmFitnessChallenge(ImportDataSetActivity.this).CSVtoFitnessChallenge(file);
                            break;
                        case "Program Metadata":
                            success = new RealmProgramMetaData(ImportDataSetActivity.this).CSVtoProgramMetadata(file);
                            break;
                    }

                    // Copied into a final local so the UI-thread runnable can read it.
                    final boolean finalSuccess = success;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalSuccess) {
                                Toast.makeText(ImportDataSetActivity.this, "CSV added to Selected Table", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(ImportDataSetActivity.this, "Error Adding to Selected Table", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }catch(Exception e){
                    // Any importer exception skips the result toast.
                    e.printStackTrace();
                } finally{
                    // Dismiss dialog
                    runOnUiThread(new Runnable() {
                        // Posted from the finally block, so the dialog is hidden whether or not
                        // the import threw.
                        public void run() {
                            viewDialog.hideDialog();
                        }
                    });
                }
            }
        };
        thread.start();
    }
}
