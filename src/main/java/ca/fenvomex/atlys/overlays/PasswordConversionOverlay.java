/*
 * Shows a themed dialog that turns typed text into a SHA-256 hash, displays it and can copy it to
 * the clipboard. Submit hashes the field's text with passwordToHash64String, stores the hex result
 * in value and shows it; Copy places whatever value then holds on the clipboard; Back dismisses.
 * The three static helpers keep no state and return null if hashing throws; of them, only the hex
 * helper is used by this dialog.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PasswordConversionOverlay extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Button btnPasswordConversionBack, btnPasswordConversionCopy, btnPasswordConversionSubmit;
    public Dialog d;
    public EditText editTextPasswordConversion;
    public TextView textViewPasswordConversionResult;
    public String TAG = PasswordConversionOverlay.class.getSimpleName();
    public SharedPreferences preferences;
    // Holds the value to be copied to the clipboard
    public String value = "null";

    public PasswordConversionOverlay(Activity activity) {
        super(activity);
        this.c = activity;
    }

    // Convert password to Hash - SHA-256
    public static byte[] passwordToHash(String password) {
        byte[] hashedBytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            hashedBytes = digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashedBytes;
    }

    // Convert Password to Hash64, String (SHA-256 as 64 hex characters)
    public static String passwordToHash64String(String password) {
        String hashedPass = null;
        try {
            // Guava's HashCode.toString gives lowercase hex, two characters per byte, so the
            // 32-byte SHA-256 digest becomes a 64-character string.
            hashedPass = Hashing.sha256().hashString(password, StandardCharsets.UTF_8).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashedPass;
    }

    // Convert Password to Hash64, Byte (SHA-512, 64 bytes)
    public static byte[] passwordToHash64(String password) {
        byte[] hashedPass = null;
        try {
            // asBytes() gives the caller its own array, so changes to it do not touch the object it
            // came from. Returns null on any failure.
            hashedPass = Hashing.sha512().hashString(password, StandardCharsets.UTF_8).asBytes();
            return hashedPass;
        } catch(Exception e){
            e.printStackTrace();
        }
        return hashedPass;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPasswordConversionBack:
                dismiss();
                break;

            case R.id.btnPasswordConversionSubmit:
                // Each press rehashes the current text and overwrites value, so Copy always takes
                // the latest result.
                value = passwordToHash64String(editTextPasswordConversion.getText().toString());
                textViewPasswordConversionResult.setText(value);
                // Logs the byte length of the hex string at error level; for 64 ASCII hex
                // characters that is 64.
                Log.e(TAG, new StringBuilder("Result password hash length").append(value.getBytes().length).toString());
                break;

            case R.id.btnPasswordConversionCopy:
                //set the clipboard data
                ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Password", value);
                clipboard.setPrimaryClip(clip);
                Message.message(c, "Copied to Clipboard");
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
            setContentView(R.layout.password_conversion_overlay_dark);
        }
        else {
            setContentView(R.layout.password_conversion_overlay);
        }

        btnPasswordConversionBack = (Button) findViewById(R.id.btnPasswordConversionBack);
        btnPasswordConversionCopy = (Button) findViewById(R.id.btnPasswordConversionCopy);
        btnPasswordConversionSubmit = (Button) findViewById(R.id.btnPasswordConversionSubmit);

        editTextPasswordConversion = (EditText) findViewById(R.id.editTextPasswordConversion);
        textViewPasswordConversionResult = (TextView) findViewById(R.id.textViewPasswordConversionResult);

        btnPasswordConversionBack.setOnClickListener(this);
        btnPasswordConversionCopy.setOnClickListener(this);
        btnPasswordConversionSubmit.setOnClickListener(this);
    }
}
