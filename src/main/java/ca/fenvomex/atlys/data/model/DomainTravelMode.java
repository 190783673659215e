/*
 * Keeps one travel row as public fields with plain getters and setters; only id is filled by the
 * constructor. AutoMigration matches this class by simple name and compares declared fields with
 * stored ones, so renaming a field drops its stored column at the next migration.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * Realm-stored travel-mode entry: the mode ("Foot", "Bike", "Car"), distance in meters, the day
 * and the duration.
 */
public class DomainTravelMode
        extends RealmObject {
    
    /**
     * A random UUID string per new instance; change it only before storing.
     */
    @PrimaryKey
    public String id;
    public Date   insert;
    public Date   edit;
    public String source;
    /**
     * Free text: nothing here limits it to the three modes the class comment names.
     */
    public String mode;
    public double distance;
    public Date   date;
    public long   duration;
    
    public DomainTravelMode() {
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
    
    public String getMode() {
        return mode;
    }
    
    public void setMode(String mode) {
        this.mode = mode;
    }
    
    public double getDistance() {
        return distance;
    }
    
    public void setDistance(double distance) {
        this.distance = distance;
    }
    
    public Date getDate() {
        return date;
    }
    
    public void setDate(Date date) {
        this.date = date;
    }
    
    /**
     * Boxes the primitive field, so the result is never null but callers get a Long rather than a
     * long.
     */
    public Long getDuration() {
        return duration;
    }
    
    public void setDuration(long duration) {
        this.duration = duration;
    }
}
