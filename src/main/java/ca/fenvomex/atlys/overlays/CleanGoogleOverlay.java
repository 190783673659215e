/*
 * Shows a themed dialog whose switch mirrors the STAY_LOGGED_IN preference and whose Clean button
 * opens WebViewActivity. onCreate loads the encrypted preferences, picks the dark or light layout,
 * sets the switch from the stored value and then installs a listener that writes every later
 * toggle back. The Clean button reads the same preference at click time and passes it on as the
 * boolean extra "flag". onCreate must have run before a click, since that is where preferences is
 * assigned.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.WebViewActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

public class CleanGoogleOverlay extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button btnCleanGoogleOverlayClean;
    public Switch switchCleanGoogleOverlay;
    public SharedPreferences preferences;

    public CleanGoogleOverlay(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCleanGoogleOverlayClean:
                Intent w = new Intent(c, WebViewActivity.class);
                // Reads the stored value rather than the switch; the two agree because the
                // listener set in onCreate saves each toggle.
                w.putExtra("flag", preferences.getBoolean(Constants.STAY_LOGGED_IN,false));
                c.startActivity(w);
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preferences = PreferenceMethods.getEncryptedSharedPreferences(c);

        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")) {
            setContentView(R.layout.clean_google_overlay_dark);
        }
        else {
            setContentView(R.layout.clean_google_overlay);
        }

        btnCleanGoogleOverlayClean = (Button) findViewById(R.id.btnCleanGoogleOverlayClean);
        switchCleanGoogleOverlay = (Switch) findViewById(R.id.switchCleanGoogleOverlay);

        btnCleanGoogleOverlayClean.setOnClickListener(this);

        // The switch is set here, before its listener is attached further down, so this initial
        // setChecked does not trigger a write back to the preferences.
        if(preferences.getBoolean(Constants.STAY_LOGGED_IN,false)) {
            switchCleanGoogleOverlay.setChecked(true);
        }
        else {
            switchCleanGoogleOverlay.setChecked(false);
        }

        switchCleanGoogleOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(Constants.STAY_LOGGED_IN,isChecked?true:false).apply();
            }
        });
    }
}
