package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * Realm-stored daily heart-rate summary: the day and its minimum, maximum and average.
 */
public class DomainSummaryHeartRate
        extends RealmObject {
    
    /**
     * A random UUID string per new instance; replace it with setId only before the object is
     * stored.
     */
    @PrimaryKey
    public String id;
    /**
     * Keeps one heart-rate row as public fields with plain getters and setters, with only id
     * filled at construction. AutoMigration matches this class by simple name and compares its
     * declared fields with the stored ones, so renaming a field drops the stored column and adds
     * an empty one at the next migration.
     */
    public Date   insert;
    public Date   edit;
    public String source;
    public Date   date;
    /**
     * Min, max and avg are each set on their own, so a caller changing one must set the others
     * itself if they change too; all start at 0.
     */
    public double min;
    public double max;
    public double avg;
    
    public DomainSummaryHeartRate() {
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
    
    public double getMin() {
        return min;
    }
    
    public void setMin(double min) {
        this.min = min;
    }
    
    public double getMax() {
        return max;
    }
    
    public void setMax(double max) {
        this.max = max;
    }
    
    public double getAvg() {
        return avg;
    }
    
    public void setAvg(double avg) {
        this.avg = avg;
    }
}
