/*
 * Keeps one step row as public fields with plain getters and setters, with only id filled at
 * construction. Count is a double rather than an int, so fractional values stored here are kept.
 * AutoMigration matches this class by simple name and field names, so renaming a field drops its
 * stored column at the next migration.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * Realm-stored daily step summary: the day, its step count and distance.
 */
public class DomainSummarySteps
        extends RealmObject {
    
    /**
     * A fresh random UUID per instance; change it only before the object is stored.
     */
    @PrimaryKey
    public String id;
    public Date   insert;
    public Date   edit;
    public String source;
    public Date   date;
    public double count;
    /**
     * Stored as given; the class does not tie it to count or fix its unit.
     */
    public double distance;
    
    public DomainSummarySteps() {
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
    
    public double getCount() {
        return count;
    }
    
    public void setCount(double count) {
        this.count = count;
    }
    
    public double getDistance() {
        return distance;
    }
    
    public void setDistance(double distance) {
        this.distance = distance;
    }
}
