/*
 * Keeps one sleep row as public fields with plain getters and setters; only id is set by the
 * constructor. Unlike the daily summaries it has dateStart rather than date and a double duration.
 * AutoMigration matches it to stored data by simple name and field names, so renaming a field
 * drops its stored values.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * Realm-stored sleep summary: when the sleep started, how long it lasted and its type ("Total" or a
 * sleep stage).
 */
public class DomainSummarySleep
        extends RealmObject {
    
    /**
     * A random UUID per new instance; replace it only before storing.
     */
    @PrimaryKey
    public String id;
    public Date   insert;
    public Date   edit;
    public String source;
    public Date   dateStart;
    public double duration;
    /**
     * Free text: nothing here limits it to the values the class comment names, so a misspelt type
     * is stored as given.
     */
    public String type;
    
    public DomainSummarySleep() {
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
    
    public Date getDateStart() {
        return dateStart;
    }
    
    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }
    
    public double getDuration() {
        return duration;
    }
    
    public void setDuration(double duration) {
        this.duration = duration;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
}
