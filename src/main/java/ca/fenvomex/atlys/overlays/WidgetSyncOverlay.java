/*
 * Lets the user connect the data sources that one widget needs before adding it, and on confirm
 * reports whether those sources are connected. onCreate loads the stored widget list, takes the
 * widget at index, reads the screen size, and calls populateScrollView, which adds one themed
 * switch for each source the widget lists. Each switch stores its flag in encrypted preferences.
 * Turning a switch on requests the matching permission, settings screen or sign-in, and turning it
 * off cancels the matching background work. Confirm runs save, which only shows a toast and logs
 * the widget's table name, and then the dialog closes.
 */
package ca.fenvomex.atlys.overlays;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.ConnectionsActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WidgetSyncOverlay extends Dialog implements View.OnClickListener {
    public Button btnWidgetSyncBack;
    public Button btnWidgetSyncConfirm;
    public LinearLayout LLWidgetSync;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * The widget whose preference strings decide which switches appear; it is read from
     * widgetArrayList at index.
     */
    public Widget modifiedWidget;
    /**
     * Screen size in pixels, set in onCreate from the activity's default display.
     */
    public int height;
    public int width;
    public Dialog dialog;
    /**
     * Position of the widget in the ALL_WIDGETS list; it must be in range, or onCreate throws when
     * reading it.
     */
    public int index;
    public ArrayList<Widget> widgetArrayList;
    public ArrayList<Integer> indexesToAddWidget;
    public ArrayList<String> availableCharts;
    public String chartType;
    public String TAG = "WidgetPreferenceOverlay";
    /**
     * Activity that receives the permission and settings results and supplies the window metrics;
     * c is used for preferences, views and WorkManager.
     */
    public Activity a;
    public Context c;
    public boolean sync, hideRemove;
    public DashboardPages dashboardPages;
    public boolean flag;


    public WidgetSyncOverlay(Activity a, int index, Context c, boolean sync, boolean hideRemove) {
        super(a);
        this.a = a;
        this.c = c;
        this.index = index;
        this.sync = sync;
        this.hideRemove = hideRemove;

    }

    /**
     * Clears earlier rows first, so a repeat call rebuilds the list instead of adding to it. Each
     * preference string is compared with three keys: a string that matches none adds nothing, and
     * a repeated string adds its row twice. Any exception ends the loop and keeps the rows built
     * so far.
     */
    public void populateScrollView() {
        try {
            LLWidgetSync.removeAllViews();
            Switch dynamicSwitch;
            LinearLayout dynamicLayout;
            // Captured by every switch listener below to enqueue or cancel work.
            WorkManager workManager = WorkManagerImpl.getInstance(c);

            ConnectionsActivity.initWorkers();

            for (String s : modifiedWidget.getPreferences()) {
                Log.e(TAG, s);
                if (s.equals(Constants.GPS_ACCSES)) {
                    dynamicSwitch = createSwitch("Device GPS");
                    // The stored flag is applied before the listener is attached, here and for the
                    // other two switches, so showing the current state writes nothing and starts
                    // no request.
                    if (preferences.getBoolean(Constants.GPS_ACCSES, false)) {
                        dynamicSwitch.setChecked(true);
                    } else {
                        dynamicSwitch.setChecked(false);
                    }
                    dynamicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    editor.putBoolean(Constants.GPS_ACCSES, true).apply();
                                    // The flag is saved as on before the request is made; 52 is
                                    // the request code the activity receives with the permission
                                    // result.
                                    ActivityCompat.requestPermissions(a, new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION}, 52);
                                } else {
                                    editor.putBoolean(Constants.GPS_ACCSES, false).apply();
                                    // Work tagged "LocationWorker" is cancelled only when
                                    // isWorkScheduled reports it.
                                    if (ConnectionsActivity.isWorkScheduled(c, "LocationWorker")) {
                                        workManager.cancelAllWorkByTag("LocationWorker");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dynamicLayout = createLinearLayout();
                    dynamicLayout.addView(dynamicSwitch);
                    LLWidgetSync.addView(dynamicLayout);
                }
                if (s.equals(Constants.DIGITAL_ACTIVITY_ACCESS)) {
                    dynamicSwitch = createSwitch("Smartphone Usage");
                    if (preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                        dynamicSwitch.setChecked(true);
                    } else {
                        dynamicSwitch.setChecked(false);
                    }
                    dynamicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    editor.putBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, true).apply();
                                    // Usage access is granted in system settings, not through a
                                    // runtime permission, so the settings screen opens and its
                                    // result returns to the activity with request code 51.
                                    Intent i = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                    a.startActivityForResult(i, 51);
                                } else {
                                    editor.putBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false).apply();
                                    if (ConnectionsActivity.isWorkScheduled(c, "AnalyticsWorker")) {
                                        workManager.cancelAllWorkByTag("AnalyticsWorker");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dynamicLayout = createLinearLayout();
                    dynamicLayout.addView(dynamicSwitch);
                    LLWidgetSync.addView(dynamicLayout);
                }
                if (s.equals(Constants.FIT_ACCESS)) {
                    dynamicSwitch = createSwitch("Google Fit");
                    if (preferences.getBoolean(Constants.FIT_ACCESS, false)) {
                        dynamicSwitch.setChecked(true);
                    } else {
                        dynamicSwitch.setChecked(false);
                    }
                    dynamicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    editor.putBoolean(Constants.FIT_ACCESS, true).apply();
                                    // If sign-in is already granted, the periodic Fit work is
                                    // enqueued at once, and REPLACE swaps out any existing work
                                    // with the same name. Otherwise the sign-in request starts,
                                    // and the flag stays on either way.
                                    if (ConnectionsActivity.hasOAuthPermission(c)) {
                                        workManager.enqueueUniquePeriodicWork("FitWorker", ExistingPeriodicWorkPolicy.REPLACE, ConnectionsActivity.fitWorkerPeriodic);
                                    } else {
                                        ConnectionsActivity.requestOAuthPermission(a, c);
                                    }
                                } else {
                                    editor.putBoolean(Constants.FIT_ACCESS, false).apply();
                                    if (ConnectionsActivity.isWorkScheduled(c, "FitWorker")) {
                                        workManager.cancelAllWorkByTag("FitWorker");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dynamicLayout = createLinearLayout();
                    dynamicLayout.addView(dynamicSwitch);
                    LLWidgetSync.addView(dynamicLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Button createButton(String name) {
        Button dynamicButton = new Button(c);
        dynamicButton.setText(name);
        // Width is half the screen width in pixels, e.g. 540 on a display 1080 pixels wide; it
        // reads the width field, so onCreate must have run first.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
        buttonParams.setMargins(0, 0, 0, 15);
        dynamicButton.setLayoutParams(buttonParams);
        dynamicButton.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        String theme = preferences.getString(Constants.APP_THEME, "Light");
        if (theme.equals("Dark")) {
            dynamicButton.setBackground(ContextCompat.getDrawable(c, R.drawable.card_datasets_dark));
        } else {
            dynamicButton.setBackground(ContextCompat.getDrawable(c, R.drawable.card_datasets));
        }
        return dynamicButton;
    }

    public LinearLayout createLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(c);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Each wrapper fills its parent and holds one switch in populateScrollView.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(viewParams);
        String theme = preferences.getString(Constants.APP_THEME, "Light");
        if (theme.equals("Dark")) {
            linearLayout.setBackgroundColor(ContextCompat.getColor(c, R.color.colorBtnBackgroundDark));
        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(c, R.color.colorBtnBackground));
        }

        return linearLayout;
    }

    public Switch createSwitch(String name) {
        Switch dynamicSwitch = new Switch(c);
        // The height is a fixed 100 pixels rather than dp, so its physical size changes with
        // screen density.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        // 24 dp converted to pixels for the side margins, e.g. 48 pixels at a density of 2.0.
        int dpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, c.getResources().getDisplayMetrics());
        int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, c.getResources().getDisplayMetrics());
        param.setMargins(dpWidth, 0, dpWidth, 0);
        dynamicSwitch.setLayoutParams(param);
        dynamicSwitch.setText(name);
        String theme = preferences.getString(Constants.APP_THEME, "Light");
        if (theme.equals("Dark")) {
            dynamicSwitch.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMainDark));
            dynamicSwitch.setBackground(ContextCompat.getDrawable(c, R.drawable.card_datasets_dark));
        } else {
            dynamicSwitch.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMain));
            dynamicSwitch.setBackground(ContextCompat.getDrawable(c, R.drawable.card_datasets));
        }
        return dynamicSwitch;

    }

    @Override
    public void onClick(View view) {
        // Only the two buttons registered in onCreate reach this method; any other id is ignored.
        switch (view.getId()) {
            case R.id.btnWidgetSyncConfirm:
                // Saving falls through to dismissing the overlay
                save();
            case R.id.btnWidgetSyncBack:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because window features have to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(c);
        editor = preferences.edit();
        String theme = preferences.getString(Constants.APP_THEME, "Light");
        if (theme.equals("Dark")) {
            setContentView(R.layout.widget_sync_overlay_dark);
        } else {
            setContentView(R.layout.widget_sync_overlay);
        }

        btnWidgetSyncBack = (Button) findViewById(R.id.btnWidgetSyncBack);
        btnWidgetSyncConfirm = (Button) findViewById(R.id.btnWidgetSyncConfirm);
        btnWidgetSyncBack.setOnClickListener(this);
        btnWidgetSyncConfirm.setOnClickListener(this);
        LLWidgetSync = (LinearLayout) findViewById(R.id.LLWidgetSync);

        indexesToAddWidget = new ArrayList<>();
        // With no stored list, the default is an empty JSON array and so an empty list; get(index)
        // below then throws, since it runs outside the try.
        String stringGson = preferences.getString(Constants.ALL_WIDGETS, new Gson().toJson(new ArrayList<Widget>()));
        Type type = new TypeToken<ArrayList<Widget>>() {
        }.getType();
        widgetArrayList = new Gson().fromJson(stringGson, type);
        dashboardPages = new DashboardPages(c);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        modifiedWidget = widgetArrayList.get(index);

        try {
            populateScrollView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save() {
        // Reads the same widget that onCreate did, since this class never changes the list.
        modifiedWidget = widgetArrayList.get(index);
        // Each group of table names maps to the flag of the source it needs: fitness data to
        // FIT_ACCESS, location data to GPS_ACCSES, and app usage and screen time to
        // DIGITAL_ACTIVITY_ACCESS. For example, a "Route" widget with GPS_ACCSES unset shows the
        // location-not-connected toast. Both outcomes add "<table> Added" to the Crashlytics log,
        // and nothing is written to preferences here.
        switch (modifiedWidget.getTable()) {
            case "Steps":
            case "Calories":
            case "Heart Rate":
            case "Weight":
            case "Sleep":
            case "Health":
                if (!preferences.getBoolean(Constants.FIT_ACCESS, false)) {
                    Toast.makeText(c, "Google Fit is not connected - please connect the data source or add data manually", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(c, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                }
                com.crashlytics.android.Crashlytics.log(modifiedWidget.getTable() + " Added");
                break;
            case "Location":
            case "Route":
            case "Routes":
            case "Travel Mode":
                if (!preferences.getBoolean(Constants.GPS_ACCSES, false)) {
                    Toast.makeText(c, "Location is not connected - please connect the data source or add data manually", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(c, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                }

                com.crashlytics.android.Crashlytics.log(modifiedWidget.getTable() + " Added");
                break;
            case "App Usage":
            case "App Usage Summary":
                if (!preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                    Toast.makeText(c, "App Usage is not connected - please connect the data source or add data manually", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(c, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                }
                com.crashlytics.android.Crashlytics.log(modifiedWidget.getTable() + " Added");
                break;
            case "Screen Time":
            case "Screen Time Summary":
                if (!preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
                    Toast.makeText(c, "Screen Time is not connected - please connect the data source or add data manually", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(c, "Widget Successfully Added", Toast.LENGTH_SHORT).show();
                }

                com.crashlytics.android.Crashlytics.log(modifiedWidget.getTable() + " Added");
                break;
            // Any other table shows no toast and logs nothing.
            default:
                return;
        }

    }
}
