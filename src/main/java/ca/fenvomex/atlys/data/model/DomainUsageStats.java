/*
 * Realm-persisted record of one package's usage totals and timestamps, kept as public fields with
 * plain getters and setters and no logic between them. Each new instance gets a random UUID string
 * as its id in the constructor. Durations are raw longs and moments are Date objects. The edit and
 * insert dates stay null until a caller sets them.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

public class DomainUsageStats extends RealmObject {

    /**
     * Filled with a random UUID by the constructor. setId replaces it, and nothing in this class
     * checks that ids stay distinct, since the field carries no primary-key annotation here.
     */
    public String id;
    public String packageName;
    /**
     * Caller-set bookkeeping dates. The class never fills them itself, so both stay null until
     * setEdit or setInsert is called.
     */
    public Date edit, insert;
    /**
     * Durations are stored exactly as given. No unit conversion or range check happens anywhere in
     * the class, so negative or overflowed totals pass through unchanged.
     */
    public long totalTimeInForeground;
    public long totalTimeForegroundService;
    public Date firstTimeStamp, lastTimeStamp, lastTimeUsed, lastTimeForegroundServiceUsed, lastVisibleTime;
    public long totalTimeVisible;

    /**
     * Realm requires a public no-argument constructor. Generating the id here gives each instance
     * built through it a fresh random id.
     */
    public DomainUsageStats() {
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public Date getEdit() {
        return edit;
    }

    public Date getInsert() {
        return insert;
    }

    public void setEdit(Date edit) {
        this.edit = edit;
    }

    public void setInsert(Date insert) {
        this.insert = insert;
    }

    public String getPackageName() {
        return packageName;
    }

    public Date getFirstTimeStamp() {
        return firstTimeStamp;
    }

    public Date getLastTimeStamp() {
        return lastTimeStamp;
    }

    public Date getLastTimeUsed() {
        return lastTimeUsed;
    }

    public long getTotalTimeInForeground() {
        return totalTimeInForeground;
    }

    public long getTotalTimeForegroundService() {
        return totalTimeForegroundService;
    }

    public Date getLastTimeForegroundServiceUsed() {
        return lastTimeForegroundServiceUsed;
    }

    public long getTotalTimeVisible() {
        return totalTimeVisible;
    }

    public Date getLastVisibleTime() {
        return lastVisibleTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFirstTimeStamp(Date firstTimeStamp) {
        this.firstTimeStamp = firstTimeStamp;
    }

    public void setLastTimeStamp(Date lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public void setLastTimeUsed(Date lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public void setTotalTimeInForeground(long totalTimeInForeground) {
        this.totalTimeInForeground = totalTimeInForeground;
    }

    public void setTotalTimeForegroundService(long totalTimeForegroundService) {
        this.totalTimeForegroundService = totalTimeForegroundService;
    }

    public void setLastTimeForegroundServiceUsed(Date lastTimeForegroundServiceUsed) {
        this.lastTimeForegroundServiceUsed = lastTimeForegroundServiceUsed;
    }

    public void setTotalTimeVisible(long totalTimeVisible) {
        this.totalTimeVisible = totalTimeVisible;
    }

    public void setLastVisibleTime(Date lastVisibleTime) {
        this.lastVisibleTime = lastVisibleTime;
    }
}
