/*
 * Builds the shared navigation UI and the wipe-and-exit routine used by the app's screens.
 * populateBottomNav tints the bottom bar for the stored theme and routes three menu ids to their
 * activities, replacing the task and finishing the caller. populateNav inflates the side header
 * into the NavigationView, fills in version, name and email, keeps name and email in sync with
 * preference changes, and wires links, settings screens, the crash-report switch and a confirmed
 * logout. That logout calls clearStorage, which uses clearApplicationData, deleteFile and
 * deleteDir to erase files, preferences, scheduled work and cache before ending the process.
 */
package ca.fenvomex.atlys.overlays;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.DashboardActivity;
import ca.fenvomex.atlys.activities.DataSetsActivity;
import ca.fenvomex.atlys.activities.DatabaseSettingsActivity;
import ca.fenvomex.atlys.activities.LibraryActivity;
import ca.fenvomex.atlys.activities.PreferencesActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import com.crashlytics.android.Crashlytics;

import java.io.File;

/**
 * Controls the populating of the Nav view for every activity.
 * This means that any changes to the menu, needs to be changed here
 */
public class NavView {


    /**
     * Runs the wipe steps in turn: app files, encrypted preferences, default preferences,
     * scheduled work, then the cache folder. The inner try blocks let the cache step run even if
     * cancelling work throws, and the outer catch keeps a failure from escaping, so the finally
     * block moves the task back and ends the process whatever the earlier steps did.
     */
    public static void clearStorage(Activity activity, Context context) {
        try {
            // clear files and cache
            clearApplicationData(activity.getBaseContext());

            // clear encrypted shared preferences
            PreferenceMethods.getEncryptedSharedPreferences(context).edit().clear().apply();

            // clear default shared preferences
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();

            try {
                WorkManager.getInstance(context).cancelAllWork();
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }

            // clear the cache folder in the data
            try {
                File dir = context.getCacheDir();
                if (dir != null && dir.isDirectory())
                    deleteDir(dir);
            }
            catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // always end the app, whether or not clearing succeeded
            Crashlytics.log("clearStorage used");
            activity.moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Deletes each entry in the app's data folder, found as the parent of the cache folder, except
     * the entry named "lib". Entries go through deleteFile, which empties folders but leaves the
     * folder entries themselves, and its results are ignored.
     */
    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Deletes a folder depth first and reports success; it returns false for null or for any path
     * that is not a folder, and stops at the first child whose call returns false, leaving the
     * remaining children in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Only reached once every child call returned true; File.delete succeeds on a folder
            // only when it is empty.
            return dir.delete();
        }
        else {
            return false;
        }
    }

    /**
     * Deletes a plain file, or for a folder recursively deletes the files inside while keeping the
     * folder entries. Unlike deleteDir it carries on after a failure: a folder of three files
     * where the second cannot be deleted still has the first and third removed, and returns false.
     * A null argument returns true.
     */
    public static boolean deleteFile(File file) {
        boolean result = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteFile(new File(file, children[i]));
                    // Once result turns false it stays false, since a later success cannot reset
                    // it.
                    if(success && result) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
            }
            else {
                result = file.delete();
            }
        }
        return result;
    }



    // Populate the Bottom Nav
    @SuppressLint("ResourceType")
    public static BottomNavigationView populateBottomNav(final Context context, final Activity activity, BottomNavigationView bottomNavView) {

        // The theme is stored in the encrypted preferences; "Light" is the default when none is
        // stored, and only the exact value "Dark" picks the dark selector.
        SharedPreferences preferences = PreferenceMethods.getEncryptedSharedPreferences(context);

        // Set up the Bottom Navigation View
        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")) {

            bottomNavView.setItemTextColor(ContextCompat.getColorStateList(context, R.drawable.bottom_nav_icon_color_selector_dark));
            bottomNavView.setItemIconTintList(ContextCompat.getColorStateList(context, R.drawable.bottom_nav_icon_color_selector_dark));
        }
        else {
            bottomNavView.setItemTextColor(ContextCompat.getColorStateList(context, R.drawable.bottom_nav_icon_color_selector));
            bottomNavView.setItemIconTintList(ContextCompat.getColorStateList(context, R.drawable.bottom_nav_icon_color_selector));
        }

        bottomNavView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Intent intent;
                        // Ids other than these three return false, so nothing is launched and the
                        // item is not shown as selected.
                        switch (item.getItemId()) {
                            case R.id.navigation_dashboard:
                                intent = new Intent(context, DashboardActivity.class);
                                break;
                            case R.id.navigation_library:
                                intent = new Intent(context, LibraryActivity.class);
                                break;
                            case R.id.navigation_controls:
                                intent = new Intent(context, DataSetsActivity.class);
                                break;
                            default:
                                return false;
                        }

                        // NEW_TASK together with CLEAR_TASK clears the task the target lands in
                        // and makes the target its root, so back navigation does not return to
                        // earlier screens; the calling activity is finished as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        activity.finish();
                        return true;
                    }
                });

        // Remove the checking for a same activity opened
        bottomNavView.getMenu().getItem(0).setCheckable(false);

        return bottomNavView;

    }

    // Populate the Nav View
    @SuppressLint("InflateParams")
    public static NavigationView populateNav(final Context context, final Activity activity, NavigationView navigationView) {

        // One editor is made here and shared by the crash switch listener, which applies it on
        // each change.
        final SharedPreferences preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();

        // Set up the custom header
        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")) {
            // The header has to be added before the lookups below, because they search the
            // activity's view tree and only find the header's views once it is attached there.
            navigationView.addView(activity.getLayoutInflater().inflate(R.layout.nav_view_dark, null));
        }
        else {
            navigationView.addView(activity.getLayoutInflater().inflate(R.layout.nav_view, null));
        }

        // Each id must exist in the inflated header; the results are used below without null
        // checks.
        LinearLayout layoutProfileMain = (LinearLayout) activity.findViewById(R.id.LLProfileMain);
        ImageView IVProfile = (ImageView) activity.findViewById(R.id.IVProfile);
        LinearLayout layoutProfile = (LinearLayout) activity.findViewById(R.id.LLProfile);

        final TextView txtNavName = (TextView) activity.findViewById(R.id.txtNavName);
        final TextView txtNavEmail = (TextView) activity.findViewById(R.id.txtNavEmail);
        TextView btnNavPrivacy = (TextView) activity.findViewById(R.id.btnNavPrivacy);
        TextView btnNavWebsite = (TextView) activity.findViewById(R.id.btnNavWebsite);
        TextView txtNavViewProfile = (TextView) activity.findViewById(R.id.txtNavViewProfile);
        TextView txtNavPreferences = (TextView) activity.findViewById(R.id.txtNavPreferences);
        TextView txtNavDatabase = (TextView) activity.findViewById(R.id.txtNavDatabase);
        Switch switchNavCrash = (Switch) activity.findViewById(R.id.switchNavCrash);
        Button btnNavLogout = (Button) activity.findViewById(R.id.btnNavLogout);
        TextView txtNavVersion = (TextView) activity.findViewById(R.id.txtNavVersion);

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = null;

            // Flag 0 asks for basic package info only; versionName fills the footer as, for
            // example, "v2.3". If the package is not found, the layout's own text stays.
            pInfo = pm.getPackageInfo(activity.getPackageName(), 0);

            String version = pInfo.versionName;
            txtNavVersion.setText("v"+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String email = preferences.getString(Constants.USER_EMAIL,context.getString(R.string.user));
        String profile_name = preferences.getString(Constants.USER_PROFILE_NAME,context.getString(R.string.anonymous));
        // Only a null or empty value takes the fallback branch, which shows the anonymous name and
        // the R.string.user text in place of the stored profile name and email.
        if (email != null && !email.equals("")) {
            txtNavName.setText(profile_name);
        }
        else {
            txtNavName.setText(context.getString(R.string.anonymous));
            email = context.getString(R.string.user);
        }
        txtNavEmail.setText(email);

        // Listener on changing of name or email to update without needing restart of Activity
        SharedPreferences.OnSharedPreferenceChangeListener headerListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                // Reacts only to the email and profile-name keys and rereads both with their
                // defaults, so a change to either refreshes the whole header.
                if(Constants.USER_EMAIL.equals(key) || Constants.USER_PROFILE_NAME.equals(key)) {
                    txtNavName.setText(pref.getString(Constants.USER_PROFILE_NAME,context.getString(R.string.anonymous)));
                    txtNavEmail.setText(pref.getString(Constants.USER_EMAIL,context.getString(R.string.user)));
                }
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(headerListener);
        // The preferences hold their listeners weakly; the header keeps this one alive.
        txtNavName.setTag(headerListener);

        // Hands the privacy page to whatever app handles ACTION_VIEW; NEW_TASK is added because
        // context need not be an activity.
        btnNavPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://privacy-site.example/legal");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        txtNavPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent w = new Intent(context, PreferencesActivity.class);
                // NEW_TASK lets the launch work when context is not an activity; the "Tab" extra
                // is passed as given for the target to read.
                w.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                w.putExtra("Tab", "Preferences");
                context.startActivity(w);
            }
        });

        txtNavDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the preferences entry, with "Database" as the "Tab" extra.
                Intent w = new Intent(context, DatabaseSettingsActivity.class);
                w.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                w.putExtra("Tab", "Database");
                context.startActivity(w);
            }
        });

        btnNavWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.app-website.example");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        // Set up the Logout button
        btnNavLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Nothing is deleted until the positive button is pressed; the negative button
                    // has no listener and just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
                    builder.setTitle("Exit app");
                    builder.setMessage("Please confirm you want to exit and delete everything");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Crashlytics.log("Exit app");
                                clearStorage(activity, context);
                                Toast.makeText(activity, "Everything Successfully Deleted", Toast.LENGTH_SHORT).show();

                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Everything Unsuccessfully Deleted", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, null);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Set up whether the crash reports are turned on or off
        if(preferences.getBoolean(Constants.CRASH_REPORT,false)) {
            switchNavCrash.setChecked(true);
        }
        else {
            switchNavCrash.setChecked(false);
        }
        // Attached after the initial setChecked, so loading the stored state does not write it
        // back; each later toggle saves CRASH_REPORT through the shared editor.
        switchNavCrash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                editor.putBoolean(Constants.CRASH_REPORT, isChecked?true:false);
                editor.apply();
            }
        });

        txtNavViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        return navigationView;

    }
}
