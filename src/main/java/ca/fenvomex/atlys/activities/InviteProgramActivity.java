/*
 * Shows an invite code as a QR image and lets the user copy it, share the image, or go back to the
 * dashboard. onCreate reads two strings from the launching Intent, joins them into one value and
 * encodes it into the bitmap field; the copy action puts that same joined value on the clipboard.
 * Sharing runs on a worker thread: createFile writes the bitmap to a JPEG in the external cache
 * directory, then a send chooser starts with a file URI. If storage write permission is missing,
 * it is requested with code 25, and onRequestPermissionsResult repeats the save-and-share once it
 * is granted.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidmads.library.qrgenearator.QRGEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InviteProgramActivity extends AppCompatActivity implements View.OnClickListener {

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle toggle;
    public Toolbar mTopToolbar;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public String TAG = "InviteProgramActivity";
    public TextView txtInviteProgramDownload;
    public TextView txtInviteProgramCopy;
    public Button btnInviteProgramDone;
    public ImageView ivInviteProgram;
    /**
     * Stays null until QR encoding succeeds in onCreate; createFile reads it.
     */
    public Bitmap bitmap;
    /**
     * code and encryptedCode come from the "Code" and "Encrypted Code" extras and are always
     * joined in that order, both for the QR image and for the clipboard.
     */
    public String code;
    public String encryptedCode;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtInviteProgramDownload:
                try {
                    // The real work happens on a thread started inside, so this catch only covers
                    // starting it.
                    isStoragePermissionGranted();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btnInviteProgramDone:
                Intent dashboard = new Intent(this, DashboardActivity.class);
                // These flags clear the task, so the dashboard becomes the only activity and Back
                // does not return here.
                dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dashboard);
                finish();
                break;
            case R.id.txtInviteProgramCopy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clipboard text is the same concatenation encoded in the QR image, with
                // "Password" as the clip's label.
                ClipData clip = ClipData.newPlainText("Password", code + encryptedCode);
                clipboard.setPrimaryClip(clip);
                Message.message(this, "Copied to Clipboard");
                break;
            default:
                break;
        }

    }

    /**
     * Saves the QR code bitmap as a JPEG in the external cache directory
     *
     * @return the saved file, or null if it could not be written
     */
    public File createFile() {
        try {
            // The name holds only the date, so saving twice on one day writes to the same
            // atlys_program_<date>.jpg and the second write replaces the first.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
            // getExternalCacheDir can return null when external storage is unavailable; the
            // resulting exception is caught and the method returns null.
            String root = getExternalCacheDir().getPath();
            Integer temp = 0;


            String file = "atlys_program_" + dateFormat.format(new Date()) + ".jpg";


            File returnFile = new File(root, file);

            OutputStream fOut = new FileOutputStream(returnFile);

            // Quality 85 of 100. A null bitmap throws here, and the caller then sees null and
            // reports "Error creating file".
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();

            return returnFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Check if permission is granted to save it to file
     */
    public void isStoragePermissionGranted() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, which APIs that create a Handler on the
                // calling thread require.
                if (Looper.myLooper() == null)
                    Looper.prepare();
                try {
                    // The permission is checked on the worker thread; the granted path shares at
                    // once and the other path asks the user.
                    if (InviteProgramActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        File toShare = createFile();
                        if (toShare == null) {
                            Message.message(InviteProgramActivity.this, "Error creating file");
                            return;
                        }
                        //QR code will be saved and a share intent will be sent out for it
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(toShare));
                        shareIntent.setType("*/*");
                        Intent shareIntentNew = Intent.createChooser(shareIntent, null);
                        startActivity(shareIntentNew);
                    } else {
                        Log.v(TAG, "Permission is revoked");
                        // Request code 25 must match the value tested in
                        // onRequestPermissionsResult, or the share never continues after the user
                        // grants permission.
                        ActivityCompat.requestPermissions(InviteProgramActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 25);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        thread.start();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only one permission is requested, so only the first result is checked. On a denial or an
        // empty result nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 25) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Repeats the granted branch of isStoragePermissionGranted: write the
                        // JPEG, relax the VM policy, then open the send chooser.
                        File toShare = createFile();
                        if (toShare == null) {
                            Message.message(InviteProgramActivity.this, "Error creating file");
                            return;
                        }
                        //QR code will be saved and a share intent will be sent out for it
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(toShare));
                        shareIntent.setType("*/*");
                        Intent shareIntentNew = Intent.createChooser(shareIntent, null);
                        startActivity(shareIntentNew);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded before setContentView because the theme value picks the layout;
        // the editor is taken from the same store.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        editor = preferences.edit();
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_invite_program_dark);
        } else {
            setContentView(R.layout.activity_invite_program);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_bot_invite_program);
        NavView.populateBottomNav(getApplicationContext(), this, bottomNavigationView);

        mTopToolbar = findViewById(R.id.toolbarInviteProgram);
        drawerLayout = findViewById(R.id.activity_invite_program);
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
            getSupportActionBar().setTitle("Invite Program");
        }
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the drawer toggle, the toolbar's back arrow acts as a Back press.
                onBackPressed();
            }
        });

        navigationView = findViewById(R.id.nav_view_invite_program);
        NavView.populateNav(getApplicationContext(), this, navigationView);

        //init google analytics for crash report
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        txtInviteProgramDownload = findViewById(R.id.txtInviteProgramDownload);
        txtInviteProgramCopy = findViewById(R.id.txtInviteProgramCopy);
        btnInviteProgramDone = findViewById(R.id.btnInviteProgramDone);
        ivInviteProgram = findViewById(R.id.ivInviteProgram);

        //get code passed in the intent
        code = getIntent().getStringExtra("Code");
        encryptedCode = getIntent().getStringExtra("Encrypted Code");

        // The message is only a notice; onCreate carries on and the encoder below still runs with
        // the joined value.
        if (code == null || encryptedCode == null) {
            Message.message(this, "Error generating code");
        }

        //Get QR code to be drawn on page
        QRGEncoder encoder = new QRGEncoder(code + encryptedCode, null, "TEXT_TYPE", 250);

        try {
            bitmap = encoder.encodeAsBitmap();
            ivInviteProgram.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
        // The drawer toggle gets first chance at the item, before the feedback id is checked.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (id == R.id.navigation_feedback) {
            startActivity(new Intent(this.getApplicationContext(), HelpCenterActivity.class));
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
