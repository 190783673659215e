/*
 * Stores a user's display choices as one Realm-persisted object keyed by a random UUID string: the
 * date and time formats and the units for speed, distance, weight and height. Each of these six
 * getters swaps in a fixed default when its field is null. The stored field can therefore stay
 * null to mean unset, while readers of these getters still get a non-null string.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class DomainPreferences
        extends RealmObject {
    
    /**
     * Primary key. Each new instance gets a distinct random UUID from the constructor unless setId
     * replaces it.
     */
    @PrimaryKey
    public String      id;
    public Date        insert;
    public Date        edit;
    public String      source;
    public String      date;
    public String      time;
    public String      speed;
    public String      distance;
    public String      weight;
    public String      height;
    
    /**
     * Nulls all six preference fields, so on a new instance each getter returns its default; for
     * example, getSpeed() yields "Kilometers/Hour".
     */
    public DomainPreferences() {
        id = UUID.randomUUID()
                .toString();
        date = null;
        time = null;
        speed = null;
        distance = null;
        weight = null;
        height = null;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    // Unset preferences fall back to a default format or unit
    public String getDate() {
        
        // Only null triggers the default. A stored empty string is returned as is, so callers that
        // clear a preference must set null rather than "".
        return date == null ? "Mon Tue Wed" : date;
    }
    
    public void setDate(String date) {
        this.date = date;
    }
    
    public String getTime() {
        return time == null ? "hh:mm:ss" : time;
    }
    
    public void setTime(String time) {
        this.time = time;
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
    
    public String getSpeed() {
        return speed == null ? "Kilometers/Hour" : speed;
    }
    
    public void setSpeed(String speed) {
        this.speed = speed;
    }
    
    public String getDistance() {
        return distance == null ? "Kilometers" : distance;
    }
    
    public void setDistance(String distance) {
        this.distance = distance;
    }
    
    public String getWeight() {
        return weight == null ? "Pounds" : weight;
    }
    
    public void setWeight(String weight) {
        this.weight = weight;
    }
    
    public String getHeight() {
        return height == null ? "Centimeters" : height;
    }
    
    public void setHeight(String height) {
        this.height = height;
    }
    
    /**
     * insert and edit stay null on a new instance; no method here fills them.
     */
    public Date getInsert() {
        return insert;
    }
    
    public void setInsert(Date insert) {
        this.insert = insert;
    }
}
