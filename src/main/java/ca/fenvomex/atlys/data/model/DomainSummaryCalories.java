/*
 * Keeps one calorie row as public fields with plain getters and setters; only id is filled by the
 * constructor, so date and source stay null until set. AutoMigration matches this class to stored
 * data by its simple name and field names, so renaming a field loses its stored values at the next
 * migration.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * Realm-stored daily calorie summary: the day and its calories.
 */
public class DomainSummaryCalories
        extends RealmObject {
    
    /**
     * A new random UUID per instance, so fresh objects never share a key unless setId makes them;
     * set it before the object is stored.
     */
    @PrimaryKey
    public String id;
    public Date   insert;
    public Date   edit;
    public String source;
    public Date   date;
    public double value;
    
    public DomainSummaryCalories() {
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
    
    public double getValue() {
        return value;
    }
    
    public void setValue(double value) {
        this.value = value;
    }
}
