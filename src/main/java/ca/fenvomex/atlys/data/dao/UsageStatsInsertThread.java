/*
 * Thread that copies a list of UsageStats into new DomainApps rows, each keyed by a random UUID,
 * in one synchronous Realm transaction, then asks RealmApps to rebuild its summary tables. It does
 * the same insert as RealmApps.updateData but sets only name, start, end and duration, leaving
 * insert, edit and source unset.
 */
package ca.fenvomex.atlys.data.dao;

import android.app.usage.UsageStats;
import android.os.Looper;

import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.widgets.DataSources;

import io.realm.Realm;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class UsageStatsInsertThread extends Thread {
    private final RealmApps realmApps;
    /**
     * Raw list: each element is cast to UsageStats. An element of another type throws inside the
     * transaction, where the catch keeps the rows created before it.
     */
    final List resultUsageStats;
    private final DataSources dataSources;

    public UsageStatsInsertThread(RealmApps realmApps, List resultUsageStats, DataSources dataSources) {
        super();
        this.realmApps = realmApps;
        this.resultUsageStats = resultUsageStats;
        this.dataSources = dataSources;
    }

    @Override
    public void run() {
        Realm realmInstance = Realm.getDefaultInstance();
        try{
            // a handler requires a looper to execute
            // check if this thread has a looper associated with it
            // a looper is needed for using the handler
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            realmInstance.executeTransaction(realm -> {
                try {
                    for (Object o : resultUsageStats) {
                        UsageStats usageStats = (UsageStats) o;
                        String id = UUID.randomUUID().toString();
                        Date start = new Date(usageStats.getFirstTimeStamp());
                        Date end = new Date(usageStats.getLastTimeStamp());
                        long duration = usageStats.getTotalTimeInForeground();
                        DomainApps domainApps = realmInstance.createObject(DomainApps.class, id);
                        domainApps.setName(usageStats.getPackageName());
                        domainApps.setStart(start);
                        domainApps.setEnd(end);
                        domainApps.setDuration(duration);
                    }
                } catch (Exception f){
                    f.printStackTrace();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            realmInstance.close();
            // Runs after the instance is closed and even when the insert failed. populateSubTables
            // starts its own thread, so this thread ends right after the call.
            realmApps.populateSubTables();
        }
    }
}
