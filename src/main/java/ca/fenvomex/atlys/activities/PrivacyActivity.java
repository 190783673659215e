/*
 * Shows a privacy notice that the user must agree to before moving on. The accept button starts
 * disabled and half transparent, and ticking the checkbox is the only thing that enables it.
 * Accepting opens a share overlay, and dismissing that overlay moves to quick setup. Back and
 * toolbar navigation return to onboarding, except that Back while the box is unticked reopens this
 * same screen. The stored theme choice picks the layout and icons, and a stored crash-report flag
 * switches analytics collection on or off.
 */
package ca.fenvomex.atlys.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.ShareOverlay;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PrivacyActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    public Button btnAccept, btnPrivacyFull, btnPrivacyLicenses;
    public CheckBox checkBox;
    public Toolbar toolbarPrivacy;
    public SharedPreferences preferences;

    /**
     * super runs first, and then a new screen is always started and this one finished, so Back
     * never just pops the stack here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        // The enabled state of the accept button stands for the ticked checkbox: ticked returns to
        // onboarding, and unticked relaunches this activity, which keeps the user on the notice.
        if (btnAccept.isEnabled()) {
            intent = new Intent(getApplicationContext(), OnboardingActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), PrivacyActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Each known button id is handled in its own case, and any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrivacyAccept: {
                try {
                    ShareOverlay overlay = new ShareOverlay(this, getApplicationContext());
                    overlay.show();
                    // The layout is applied after show(), once the dialog window exists, so the
                    // overlay spans the full width and is only as tall as its content.
                    overlay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    overlay.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Leaving the overlay in any way that dismisses it continues to quick
                            // setup with the "Help" extra set to false, then finishes this screen
                            // so Back can't return to it.
                            Log.d("PrivacyActivity", "Overlay Dismissed");
                            try {
                                Intent intent;
                                intent = new Intent(PrivacyActivity.this, QuickSetupActivity.class);
                                intent.putExtra("Help", false);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.btnPrivacyLicenses: {
                // Opens the library's generated list of open-source licences as a separate screen.
                startActivity(new Intent(this, OssLicensesMenuActivity.class));
                break;
            }
            case R.id.btnPrivacyFull: {
                Uri uri = Uri.parse("https://www.app.example/legal");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The full policy opens in whatever app handles a web view intent, in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        // A missing theme value defaults to "Light", so only the exact string "Dark" selects the
        // dark layout.
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_privacy_dark);
        } else {
            setContentView(R.layout.activity_privacy);
        }
        // Analytics stays off unless the crash-report preference is stored as true, because the
        // default for a missing value is false.
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        btnAccept = findViewById(R.id.btnPrivacyAccept);
        checkBox = findViewById(R.id.checkBoxPrivacy);
        btnPrivacyFull = findViewById(R.id.btnPrivacyFull);
        toolbarPrivacy = findViewById(R.id.toolbarPrivacy);
        setSupportActionBar(toolbarPrivacy);
        // Up-button setup is skipped if no action bar was installed from the toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Privacy Overview");
        }
        // The toolbar arrow always goes to onboarding, whether or not the checkbox is ticked,
        // which differs from Back.
        toolbarPrivacy.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OnboardingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Full alpha (255) marks the button as usable, and 128 draws it at about half
                // opacity as disabled.
                if (isChecked) {
                        btnAccept.setEnabled(true);
                        btnAccept.setClickable(true);
                        btnAccept.getBackground().setAlpha(255);
                    } else {
                        btnAccept.setEnabled(false);
                        btnAccept.setClickable(false);
                        btnAccept.getBackground().setAlpha(128);
                    }
            }
        });
        // This sets the starting state directly, because calling setEnabled does not fire the
        // checkbox listener.
        btnAccept.setEnabled(false);
        btnAccept.setClickable(false);
        btnAccept.getBackground().setAlpha(128);
    }
}
