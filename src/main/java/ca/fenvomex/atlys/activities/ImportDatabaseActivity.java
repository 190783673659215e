/*
 * Lets the user pick a backup file and restore it into the app's database, either adding to the
 * current data or replacing it, with an optional 64-byte backup password. Picking a file goes
 * through selectDB, whose chooser result arrives in onActivityResult; that stores the returned
 * Intent in data and calls save right away, and the import button calls save again with the stored
 * Intent. save runs RealmBackupRestore.importDB on a worker thread while a ViewDialog is shown.
 * Every toast, message and the dialog's dismissal is posted back to the UI thread. The Dark theme
 * preference chooses the layout, spinner item layout, back icon and menu.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.overlays.PasswordConversionOverlay;
import ca.fenvomex.atlys.overlays.ViewDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class ImportDatabaseActivity extends AppCompatActivity implements View.OnClickListener {

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle toggle;
    public Toolbar mTopToolbar;
    public SharedPreferences preferences;
    public String TAG = "ImportDatabaseActivity";
    public Button btnImportDatabase;
    public EditText editTextImportDatabasePassword;
    public Spinner spinnerImportDatabaseAction;
    public TextView txtImportDatabaseSelectFile;
    /**
     * True while the password is shown as plain text; onCreate starts it at false, which matches
     * the masked state.
     */
    public boolean revealToggle;
    /**
     * The Intent returned by the file chooser; it stays null until a file has been picked, and
     * save refuses to run while it is null.
     */
    public Intent data;
    /**
     * Kept in step with the spinner: false for position 0 (Add) and true for position 1 (Replace).
     */
    public boolean replaceDatabase;


    /**
     * set import action spinner
     */
    public void fillSpinner(){
        // The order of these two entries matters, because save maps spinner position 0 to
        // importDB's add flag (false) and any other position to replace (true).
        ArrayList<String> list = new ArrayList<>();
        list.add("Add to Database");
        list.add("Replace Database");
        String[] finalList = list.toArray(new String[list.size()]);
        ArrayAdapter<String> dataAdapter;
        if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item_alt_dark,finalList);
        }else{
            dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_alt, finalList);
        }
        // Only the closed item follows the theme; the drop-down rows always use the platform's
        // simple layout.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinnerImportDatabaseAction.setAdapter(dataAdapter);
        // The flag and the selection are reset together, so a fresh screen defaults to adding
        // rather than replacing.
        replaceDatabase = false;
        spinnerImportDatabaseAction.setSelection(0);


        spinnerImportDatabaseAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // i is the selected position; a position other than 0 or 1 leaves the flag
                // unchanged.
                switch (i){
                    case 0:
                        replaceDatabase = false;
                        break;
                    case 1:
                        replaceDatabase = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled, so a cancelled chooser leaves data and the shown path
        // as they were. The text shows the URI's path component, which need not be a file-system
        // path.
        if (resultCode == RESULT_OK) {
            this.data = data;
            txtImportDatabaseSelectFile.setText(data.getData().getPath());
            // Request code 1 is the one selectDB receives from the file field's click, so picking
            // a file starts the import at once with the current spinner choice and password.
            if (requestCode == 1) {
                save();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtImportDatabaseSelectFile:
                selectDB(1);
                break;
            case R.id.btnImportDatabase:
                save();
                break;
            case R.id.btnImportPasswordReveal:
                // HideReturnsTransformationMethod shows the typed text; the button is dimmed to
                // half alpha while the password is visible and restored to full alpha when it is
                // masked again.
                if (revealToggle) {
                    editTextImportDatabasePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    revealToggle = false;
                    findViewById(R.id.btnImportPasswordReveal).setAlpha(1);
                } else {
                    editTextImportDatabasePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    revealToggle = true;
                    findViewById(R.id.btnImportPasswordReveal).setAlpha((float) .5);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read before setContentView because the theme value picks the layout.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_import_database_dark);
        } else {
            setContentView(R.layout.activity_import_database);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_import__database);
        NavView.populateBottomNav(getApplicationContext(), this, bottomNavigationView);

        mTopToolbar = findViewById(R.id.toolbarImportDatabase);
        drawerLayout = findViewById(R.id.activity_import__database);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        // syncState is called after the listener is attached so the toggle's indicator matches the
        // drawer's current open or closed state.
        toggle.syncState();
        revealToggle = false;

        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Restore Database");
        }
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow closes this screen instead of opening the drawer.
                finish();
            }
        });

        navigationView = findViewById(R.id.nav_view_import__database);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        //init google analytics for crash report
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        spinnerImportDatabaseAction = findViewById(R.id.spinnerImportDatabaseAction);
        editTextImportDatabasePassword = findViewById(R.id.editTextImportDatabasePassword);
        txtImportDatabaseSelectFile = findViewById(R.id.txtImportDatabaseSelectFile);

        // This must run after the spinner lookup and after preferences is assigned, because
        // fillSpinner uses both.
        fillSpinner();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
        // The drawer toggle is asked first, so the home item opens the drawer before any menu id
        // is checked.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (id == R.id.navigation_feedback) {
            startActivity(new Intent(this, HelpCenterActivity.class));
            return true;
        }
        if (id == R.id.navigation_password_conversion) {
            new PasswordConversionOverlay(this).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void save() {
        // Precondition: a file must have been chosen; without one, only a prompt is shown and no
        // thread starts.
        if (data == null) {
            Message.message(this, "Please choose a file");
            return;
        }
        Crashlytics.log("Import database");
        // The password is read on the UI thread before the worker starts, and the anonymous thread
        // captures it as an effectively final local.
        String backupKeyString = editTextImportDatabasePassword.getText().toString();
        final ViewDialog viewDialog = new ViewDialog(this);
        // importDB runs off the main thread, and each UI change inside is wrapped in
        // runOnUiThread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewDialog.showDialog();
                        }
                    });
                    // Decoding the encoded string returns the same bytes as getBytes(), so
                    // backupKey is the raw password bytes and backupKey64 is the form handed to
                    // importDB. With Base64.DEFAULT, a 64-byte key encodes to 88 characters
                    // wrapped after 76, with a trailing newline.
                    String backupKey64 = Base64.encodeToString(backupKeyString.getBytes(), Base64.DEFAULT);
                    byte[] backupKey = Base64.decode(backupKey64, Base64.DEFAULT);

                    //No backup password, import without a key
                    if (backupKeyString.replaceAll("\\s+", "").equals("")) {
                        // A password made only of whitespace counts as none. Position 0 passes
                        // false and any other position passes true; both key arguments stay null
                        // in this branch.
                        if (spinnerImportDatabaseAction.getSelectedItemPosition() == 0) {
                            if (RealmBackupRestore.importDB(ImportDatabaseActivity.this, false, data, null, null)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ImportDatabaseActivity.this, "Import Complete", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ImportDatabaseActivity.this, "Import Incomplete", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } else {
                            if (RealmBackupRestore.importDB(ImportDatabaseActivity.this, true, data, null, null)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ImportDatabaseActivity.this, "Import Complete", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ImportDatabaseActivity.this, "Import Incomplete", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                    }
                    //Use provided password
                    else {

                        //Ensure backup password is 64 bytes
                        if (backupKey.length != 64) {
                            // The check counts bytes from getBytes(), not characters, so a
                            // 10-character ASCII password reports "Given string length= 10", and
                            // characters that encode to several bytes count more than once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Message.message(ImportDatabaseActivity.this, "Password must be 64 characters long\nGiven string length= " + backupKey.length);
                                }
                            });
                            // Returning inside try still runs the finally block, so the progress
                            // dialog is hidden.
                            return;
                        }
                        if (spinnerImportDatabaseAction.getSelectedItemPosition() == 0) {
                            // The Base64 text, not the raw bytes, is passed as the key argument.
                            if (RealmBackupRestore.importDB(ImportDatabaseActivity.this, false, data, backupKey64, null)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ImportDatabaseActivity.this, "Import Complete", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ImportDatabaseActivity.this, "Import Incomplete", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                        //Replace db
                        else {
                            if (RealmBackupRestore.importDB(ImportDatabaseActivity.this, true, data, backupKey64, null)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ImportDatabaseActivity.this, "Import Complete", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ImportDatabaseActivity.this, "Import Incomplete", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception thrown by encoding or importDB lands here and shows a generic
                    // failure message. An importDB call that simply returns false shows "Import
                    // Incomplete" instead.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message.message(ImportDatabaseActivity.this, "Database restore unsuccessful");
                        }
                    });
                } finally {
                    // The hide request is queued after any result toast or message, so the UI
                    // thread shows the dialog, then the outcome, then dismisses the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewDialog.hideDialog();
                        }
                    });
                }
            }
        };
        thread.start();

    }

    /**
     * Let user select file to be restored
     *
     * @param aRequestCode request code passed to the file chooser
     */
    public void selectDB(int aRequestCode) {
        // The chooser accepts any MIME type but only openable content, so the result can be read
        // as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Open Database File"), aRequestCode);
        // This sets the result this activity returns to its own caller; it has nothing to do with
        // the chooser's result.
        setResult(RESULT_OK);
    }


}
