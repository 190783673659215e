/*
 * Shows a dialog with one switch that turns crash reporting on or off, and a continue button that
 * closes it. onCreate reads the theme and the CRASH_REPORT flag from encrypted preferences and
 * shows the switch in the stored state. Each later toggle is written straight back under the same
 * key.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.QuickSetupActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

public class ShareOverlay extends Dialog implements View.OnClickListener {
    public Switch switchShareCrash;
    public Button btnShareContinue;

    public Dialog d;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Activity a;
    public Context c;

    public ShareOverlay(Activity a, Context c) {
        super(a);
        this.c = c;
        this.a = a;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView; a "Dark" theme selects the dark layout, and any other value
        // selects the light one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(a);
        editor = preferences.edit();
        String theme = preferences.getString(Constants.APP_THEME, "Light");
        if (theme.equals("Dark")) {
            setContentView(R.layout.share_overlay_dark);
        } else {
            setContentView(R.layout.share_overlay);
        }

        btnShareContinue = (Button) findViewById(R.id.btnShareContinue);
        switchShareCrash = (Switch) findViewById(R.id.switchShareCrash);

        btnShareContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is attached only to the continue button, so this id check matches
                // on every click.
                switch (v.getId()) {
                    case R.id.btnShareContinue:
                        dismiss();
                        break;
                }
            }
        });

        // A missing flag reads as false, so the switch starts off. The state is set before the
        // listener is attached, so this initial setting writes nothing.
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            switchShareCrash.setChecked(true);
        } else {
            switchShareCrash.setChecked(false);
        }

        switchShareCrash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once with apply, so the last choice is kept however the
                // dialog is left.
                editor.putBoolean(Constants.CRASH_REPORT, isChecked ? true : false);
                editor.apply();
            }
        });

    }

    /**
     * Closes the dialog; the owner's dismiss listener starts QuickSetupActivity.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
