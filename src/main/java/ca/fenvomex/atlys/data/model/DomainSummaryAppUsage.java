/*
 * Keeps one app-usage row as public fields with plain getters and setters. The constructor only
 * fills id, so every other field starts null or zero until a caller sets it. AutoMigration finds
 * this class by its simple name and compares its declared fields with the stored ones, so renaming
 * a field here drops the stored column and adds an empty one at the next migration.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * Realm-stored daily usage of one app: its name, the day, time in the foreground and launches.
 */
public class DomainSummaryAppUsage
        extends RealmObject {
    
    /**
     * A fresh random UUID string per instance, so two new objects differ unless setId gives them
     * the same value; Realm does not let a stored object's primary key change, so replace it
     * before the object is added.
     */
    @PrimaryKey
    public String id;
    public Date   insert;
    public Date   edit;
    public String source;
    public String name;
    public Date   date;
    /**
     * Stored exactly as set; nothing here fixes its unit or adds it up.
     */
    public long   duration;
    public int    count;
    
    public DomainSummaryAppUsage() {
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
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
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
    
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
}
