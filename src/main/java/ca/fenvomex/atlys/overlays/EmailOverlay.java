/*
 * Collects an email address in a themed dialog and, if it passes a pattern check, opens
 * EmailBreachActivity with the address as the "address" extra; otherwise a short message is shown
 * and the dialog stays open. onCreate reads the encrypted preferences to choose the dark or light
 * layout, turns the description's HTML into styled text with tappable links, and wires the submit
 * button. isEmailValid is static and keeps no state, so it can be called without a dialog.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.EmailBreachActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;

import java.util.regex.Pattern;

public class EmailOverlay extends Dialog implements
        View.OnClickListener {

    public Context c;
    public Dialog d;
    public Button btnEmailOverlaySubmit;
    public EditText editTextEmailOverlayAddress;
    public TextView txtEmailOverlayDescription;
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preferences = PreferenceMethods.getEncryptedSharedPreferences(c);

        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")) {
            setContentView(R.layout.email_overlay_dark);
        }
        else {
            setContentView(R.layout.email_overlay);
        }

        btnEmailOverlaySubmit = (Button) findViewById(R.id.btnEmailOverlaySubmit);
        editTextEmailOverlayAddress = (EditText) findViewById(R.id.editTextEmailOverlayAddress);
        txtEmailOverlayDescription = (TextView) findViewById(R.id.txtEmailOverlayDescription);

        // The layout's description string is parsed as HTML, and the link movement method set on
        // the next step lets links in it respond to taps.
        txtEmailOverlayDescription.setText(Html.fromHtml(txtEmailOverlayDescription.getText().toString(), Html.FROM_HTML_MODE_LEGACY));
        txtEmailOverlayDescription.setMovementMethod(LinkMovementMethod.getInstance());

        btnEmailOverlaySubmit.setOnClickListener(this);
    }

    public EmailOverlay(Activity activity) {
        super(activity);
        this.c = activity;
    }

    // Method for checking for valid email address
    public static boolean isEmailValid(String email) {
        String EMAIL_REGEX = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
        return EMAIL_PATTERN.matcher(email).matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnEmailOverlaySubmit:
                try {
                    if(isEmailValid(editTextEmailOverlayAddress.getText().toString())) {
                        Intent w = new Intent(c, EmailBreachActivity.class);
                        w.putExtra("address", editTextEmailOverlayAddress.getText().toString());
                        c.startActivity(w);
                    }
                    else {
                        Message.message(c,"Given email is not valid...");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

}
