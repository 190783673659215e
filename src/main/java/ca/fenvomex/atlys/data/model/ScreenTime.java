/*
 * Realm-persisted record of a screen-time amount against a date, with caller-set edit and insert
 * dates. Its id is the Realm primary key and is filled with a random UUID string in the
 * constructor.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.annotations.PrimaryKey;

import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

public class ScreenTime extends RealmObject {

    /**
     * As primary key, the id must be unique among stored ScreenTime objects. setId can overwrite
     * the generated value, so reusing an existing id is the caller's responsibility.
     */
    @PrimaryKey
    public String id;
    public long screenTime;
    public Date date;
    public Date edit, insert;

    public ScreenTime() {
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

    public long getScreenTime() {
        return screenTime;
    }

    public Date getDate() {
        return date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setScreenTime(long screenTime) {
        this.screenTime = screenTime;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
