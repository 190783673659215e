package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Step between the privacy screens and the app. On the first run ("Help" false) it carries the
 * user on to the dashboard, asking it to wait for the first sync; opened from the Help Center
 * ("Help" true) it returns there.
 */
public class QuickSetupActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getIntent().getBooleanExtra("Help", false)) {
            intent = new Intent(QuickSetupActivity.this, HelpCenterActivity.class);
        } else {
            intent = new Intent(QuickSetupActivity.this, DashboardActivity.class);
            intent.putExtra("sync", true);
        }
        startActivity(intent);
        finish();
    }
}
