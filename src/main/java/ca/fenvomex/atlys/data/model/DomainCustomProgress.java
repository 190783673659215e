/*
 * Holds a progress entry as a plain Java object, not a Realm object: a source, insert and edit
 * dates, a date, an attribute name and integer goal and value. Its id starts as a new random UUID
 * string when the object is built. Every getter and setter reads or writes its public field
 * directly.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class DomainCustomProgress {
    @PrimaryKey
    public String id = UUID.randomUUID().toString();
    public String source;
    public Date insert;
    public Date edit;
    public Date date;
    public String attribute;
    /**
     * Both are ints with no range check, and nothing here relates value to goal.
     */
    public int goal;
    public int value;

    public DomainCustomProgress() {
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public Date getInsert() {
        return insert;
    }

    public void setInsert(final Date insert) {
        this.insert = insert;
    }

    public Date getEdit() {
        return edit;
    }

    public void setEdit(final Date edit) {
        this.edit = edit;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(final String attribute) {
        this.attribute = attribute;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(final int goal) {
        this.goal = goal;
    }

    public int getValue() {
        return value;
    }

    public void setValue(final int value) {
        this.value = value;
    }
}
