/*
 * Shows a themed dialog with two buttons, OK and back, both of which simply dismiss it. onCreate
 * reads the encrypted preferences to choose the dark or light layout before finding the buttons,
 * then registers the dialog as the click handler for each.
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

public class PrivateGroupsOverlay extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button btnPrivateGroupOK;
    public Button privateGroupsBtnBack;
    public SharedPreferences preferences;

    public PrivateGroupsOverlay(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to the same dismiss, so either button closes the dialog with no other
        // effect; views with other ids fall through to the default branch.
        switch (v.getId()) {
            case R.id.btnPrivateGroupOK:
                dismiss();
                break;
            case R.id.privateGroupsBtnBack:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // preferences stays null until this line, and within this class it is read only for the
        // theme choice below.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(c);

        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")) {
            setContentView(R.layout.private_groups_overlay_dark);
        }
        else {
            setContentView(R.layout.private_groups_overlay);
        }

        btnPrivateGroupOK = (Button) findViewById(R.id.btnPrivateGroupOK);
        privateGroupsBtnBack = (Button) findViewById(R.id.privateGroupsBtnBack);

        btnPrivateGroupOK.setOnClickListener(this);
        privateGroupsBtnBack.setOnClickListener(this);
    }
}
