/*
 * Shows a themed notice dialog with a single back button that dismisses it. onCreate reads the
 * encrypted preferences to choose the dark or light layout, then finds the button and registers
 * the dialog itself as its click handler.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

public class NotAvailableOverlay extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button btnNotAvailableBack;
    public SharedPreferences preferences;

    /**
     * The activity is kept in c as the context for reading preferences.
     */
    public NotAvailableOverlay(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNotAvailableBack:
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

        // Any stored theme other than exactly "Dark", including a missing one that defaults to
        // "Light", selects the light layout.
        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")) {
            setContentView(R.layout.not_available_overlay_dark);
        }
        else {
            setContentView(R.layout.not_available_overlay);
        }

        btnNotAvailableBack = (Button) findViewById(R.id.btnNotAvailableBack);

        btnNotAvailableBack.setOnClickListener(this);
    }
}
