/*
 * Shows a dialog listing the permissions that one installed app requests. The constructor only
 * stores the context and ApplicationInfo; onCreate picks a light or dark layout from the encrypted
 * preferences, binds both buttons to onClick and fills the title and list from the package
 * manager. onClick either opens the system details page for that package or dismisses the dialog.
 * scan() stands apart from the dialog: it walks every installed app and logs each package's
 * requested permissions.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;

import java.util.List;

public class AppPermissionsOverlay extends Dialog implements View.OnClickListener {
    public Dialog dialog;
    public Context c;
    public ApplicationInfo applicationInfo;
    public LinearLayout LLApplicationInfoDetails;
    public Button btnApplicationInfoDetailsOk;
    public Button btnApplicationInfoDetailsSettings;
    public TextView txtApplicationInfoDetails;
    public TextView txtApplicationInfoDetailsTitle;
    public SharedPreferences preferences;

    public AppPermissionsOverlay(Context context, ApplicationInfo applicationInfo) {
        super(context);
        this.c = context;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id decides the action; any other id does
        // nothing.
        switch(v.getId()) {
            case R.id.btnApplicationInfoDetailsSettings:

                try {
                    Intent settings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds a URI of the form package:<packageName>, which the details-settings
                    // intent uses to pick the app to open.
                    Uri uri = Uri.fromParts("package", applicationInfo.packageName, null);
                    settings.setData(uri);
                    c.startActivity(settings);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.message(c, "Error opening settings for " + applicationInfo.packageName);
                }
                break;
            case R.id.btnApplicationInfoDetailsOk:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preferences = PreferenceMethods.getEncryptedSharedPreferences(c);
        // A missing key falls back to "Light"; only the exact value "Dark" selects the dark
        // layout.
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.application_info_details_dark);
        } else {
            setContentView(R.layout.application_info_details);
        }

        txtApplicationInfoDetailsTitle = findViewById(R.id.txtApplicationInfoDetailsTitle);
        btnApplicationInfoDetailsSettings = findViewById(R.id.btnApplicationInfoDetailsSettings);
        btnApplicationInfoDetailsOk = findViewById(R.id.btnApplicationInfoDetailsOk);
        LLApplicationInfoDetails = findViewById(R.id.LLApplicationInfoDetails);
        txtApplicationInfoDetails = findViewById(R.id.txtApplicationInfoDetails);

        btnApplicationInfoDetailsOk.setOnClickListener(this);
        btnApplicationInfoDetailsSettings.setOnClickListener(this);

        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled; if the package is
            // no longer installed, the catch below leaves the title and list unset.
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
            txtApplicationInfoDetailsTitle.setText(packageInfo.packageName);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            StringBuffer requestedPermissionStringBuffer = new StringBuffer();
            // requestedPermissions is null for an app that requests none, and the list then shows
            // empty. For two permissions A and B, the text is "- A\n- B\n\n".
            if (requestedPermissions != null) {
                for (int i = 0; i < requestedPermissions.length; i++) {
                    String permission = "- " + requestedPermissions[i] + "\n";
                    requestedPermissionStringBuffer.append(permission);
                }
                requestedPermissionStringBuffer.append("\n");
            }
            txtApplicationInfoDetails.setText(requestedPermissionStringBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scan() {
        StringBuffer packageInfoBuffer = new StringBuffer();
        PackageManager packageManager = c.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        // The loop variable hides the applicationInfo field, so the dialog's own app plays no
        // special part here.
        for (ApplicationInfo applicationInfo : packages) {
            Log.d("CyberActivity-Scan", "App: " + applicationInfo.name + " Package: " + applicationInfo.packageName);
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                // Each package starts a block headed by its name and a row of asterisks, followed
                // by one permission per line and a blank line.
                String packageName = packageInfo.packageName + "*******:\n";
                packageInfoBuffer.append(packageName);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        Log.d("CyberActivity-Scan", requestedPermissions[i]);
                        String permission = requestedPermissions[i] + "\n";
                        packageInfoBuffer.append(permission);
                    }
                    packageInfoBuffer.append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
