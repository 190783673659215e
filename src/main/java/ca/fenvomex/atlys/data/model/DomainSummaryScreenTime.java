/*
 * Keeps one screen-time row as public fields with plain getters and setters; the constructor fills
 * only id, so the dates stay null and the numbers 0 until set. AutoMigration pairs this class with
 * stored data by simple name and field names, so renaming a field drops its stored column and adds
 * an empty one at the next migration.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * Realm-stored daily screen-time summary: the day, total screen time, unlock count and the
 * first and last screen use.
 */
public class DomainSummaryScreenTime
        extends RealmObject {
    
    /**
     * A random UUID string per new object, unique unless setId reuses a value; change it only
     * before the object is stored.
     */
    @PrimaryKey
    public String id;
    public Date   insert;
    public Date   edit;
    public String source;
    public Date   date;
    public long   duration;
    public int    unlocks;
    /**
     * First and last are stored as given; nothing here checks that first comes before last or
     * falls on date.
     */
    public Date   first;
    public Date   last;
    
    public DomainSummaryScreenTime() {
        id = UUID.randomUUID()
                .toString();
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public Date getInsert() {
        return insert;
    }
    
    public void setInsert(Date insert) {
        this.insert = insert;
    }
    
    public Date getEdit() {
        return edit;
    }
    
    public void setEdit(Date edit) {
        this.edit = edit;
    }
    
    public String getSource() {
        return source;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    public Date getDate() {
        return date;
    }
    
    public void setDate(Date date) {
        this.date = date;
    }
    
    public long getDuration() {
        return duration;
    }
    
    public void setDuration(long duration) {
        this.duration = duration;
    }
    
    public int getUnlocks() {
        return unlocks;
    }
    
    public void setUnlocks(int unlocks) {
        this.unlocks = unlocks;
    }
    
    public Date getFirst() {
        return first;
    }
    
    public void setFirst(Date first) {
        this.first = first;
    }
    
    public Date getLast() {
        return last;
    }
    
    public void setLast(Date last) {
        this.last = last;
    }
}
