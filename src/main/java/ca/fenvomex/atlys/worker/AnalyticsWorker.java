/*
 * Runs as a WorkManager job that, when the stored digital-activity access flag is set, reads
 * per-app usage statistics from the system UsageStatsManager and hands them to RealmApps for
 * storage. The constructor opens the encrypted preferences, their editor, the Realm helper and the
 * usage service. doWork checks the flag, calls getUsageStats, and then sets the analytics and
 * recent update flags. Without the flag the job reports failure and writes nothing.
 */
package ca.fenvomex.atlys.worker;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ca.fenvomex.atlys.data.dao.RealmApps;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.domain.model.Constants;

import java.util.Date;
import java.util.List;
import java.util.Timer;

public class AnalyticsWorker extends Worker {

    public Context context;
    public boolean hasStarted, pending, analyticsUpdate;
    public Timer timer = new Timer();
    public SharedPreferences preferences;
    /**
     * One editor is kept for the worker's life, and its changes reach the preferences only at
     * apply.
     */
    public SharedPreferences.Editor editor;
    public String currentSource;
    public boolean analyticsAccess;
    public RealmApps helper;
    public UsageStatsManager mUsageStatsManager;
    public boolean selfFlag = false;

    @SuppressLint("WrongConstant")
    public AnalyticsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        editor = preferences.edit();
        helper = new RealmApps(this.context);
        mUsageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The access flag defaults to false, so a fresh install fails here until the flag is
        // stored.
        if (preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false)) {
            getUsageStats();
            try {
                editor.putBoolean(Constants.ANALYTICS_UPDATE, true);
                editor.putBoolean(Constants.RECENT_UPDATE, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
            return Result.success();
        } else
            return Result.failure();
    }

    /**
     * Interval 0 is UsageStatsManager.INTERVAL_DAILY, and the queried range runs from
     * DateConversion.atStartOfDay of the current time up to now.
     */
    public void getUsageStats() {
        Date start = new Date();
        List<UsageStats> usageStatsList =
                mUsageStatsManager.queryUsageStats(0, DateConversion.atStartOfDay(start).getTime(), System.currentTimeMillis());
        Log.d("Analytics Database Activity", usageStatsList.toString());
        helper.updateData(usageStatsList);
    }
}
