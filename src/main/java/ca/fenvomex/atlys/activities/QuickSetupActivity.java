/*
 * Prefills both fields from the stored profile, writes back only what was typed on Continue, then
 * picks the next screen from the Help extra.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

/**
 * Step between the privacy screens and the app: the user's name and email for the drawer header.
 * Continue stores what was typed (an empty field keeps what the header shows) and then, on the
 * first run ("Help" false), carries the user on to the dashboard, asking it to wait for the
 * first sync; opened from the Help Center ("Help" true) it returns there.
 */
public class QuickSetupActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences preferences;
    private EditText editQuickSetupName;
    private EditText editQuickSetupEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_quick_setup_dark);
        } else {
            setContentView(R.layout.activity_quick_setup);
        }
        editQuickSetupName = findViewById(R.id.editQuickSetupName);
        editQuickSetupEmail = findViewById(R.id.editQuickSetupEmail);
        // A missing value shows as an empty field.
        editQuickSetupName.setText(preferences.getString(Constants.USER_PROFILE_NAME, ""));
        editQuickSetupEmail.setText(preferences.getString(Constants.USER_EMAIL, ""));
        findViewById(R.id.btnQuickSetupContinue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = editQuickSetupName.getText().toString().trim();
        String email = editQuickSetupEmail.getText().toString().trim();
        SharedPreferences.Editor editor = preferences.edit();
        // Only non-empty text is stored, so clearing a field and continuing keeps the old value
        // rather than erasing it.
        if (!name.isEmpty()) {
            editor.putString(Constants.USER_PROFILE_NAME, name);
        }
        if (!email.isEmpty()) {
            editor.putString(Constants.USER_EMAIL, email);
        }
        // apply() makes the values visible to the next screen's reads at once, while the disk
        // write happens in the background.
        editor.apply();

        Intent intent;
        // The Help extra defaults to false, so any start without it is treated as the first run.
        if (getIntent().getBooleanExtra("Help", false)) {
            intent = new Intent(QuickSetupActivity.this, HelpCenterActivity.class);
        } else {
            intent = new Intent(QuickSetupActivity.this, DashboardActivity.class);
            intent.putExtra("sync", true);
        }
        startActivity(intent);
        // Finishing removes setup from the back stack, so back from the dashboard or Help Center
        // does not reopen it.
        finish();
    }
}
