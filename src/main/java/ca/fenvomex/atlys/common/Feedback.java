/*
 * One call gathers the version and device details and shows a chooser of mail apps.
 */
package ca.fenvomex.atlys.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Opens an email draft for a bug report, with the app version and the device filled in.
 */
public class Feedback {

    public static void goToFeedback(Activity activity) {
        // Stays empty if the package lookup fails, and the draft still opens.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A bare mailto: Uri limits the choice to mail apps and leaves the recipient for the user
        // to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report");
        intent.putExtra(Intent.EXTRA_TEXT, "App version: " + version
                + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\n\nWhat happened:\n");
        activity.startActivity(Intent.createChooser(intent, "Submit a Bug"));
    }
}
