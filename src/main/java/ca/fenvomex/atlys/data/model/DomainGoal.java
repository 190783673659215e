/*
 * Holds a goal record as a Realm object keyed by a string id. It stores a source, insertDate and
 * editDate, a date, a double value, an attribute name and an int count of goals. The constructor
 * injects a proxy's context and then assigns a random UUID id. The public getters and setters call
 * the realmGet$/realmSet$ accessors, which in this class read and write the public fields
 * directly.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.ca_fenvomex_atlys_data_model_DomainGoalRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.UUID;

public class DomainGoal extends RealmObject implements ca_fenvomex_atlys_data_model_DomainGoalRealmProxyInterface {
    /**
     * Filled by the constructor with a random UUID string; setId can replace it.
     */
    @PrimaryKey
    public String id;
    public String source;
    public Date insertDate;
    public Date editDate;
    public Date date;
    /**
     * Stored as a double and never compared with goals here.
     */
    public double value;
    public String attribute;
    /**
     * Exposed through getGoal and setGoal, which map onto the goals accessors despite the singular
     * method names.
     */
    public int goals;

    public DomainGoal() {
        // Managed proxies need their Realm context before any field is set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Uses the accessor so an overriding proxy receives the key instead of only the field.
        realmSet$id(UUID.randomUUID().toString());
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(final String id) {
        realmSet$id(id);
    }

    public String getSource() {
        return realmGet$source();
    }

    public void setSource(final String source) {
        realmSet$source(source);
    }

    public Date getInsertDate() {
        return realmGet$insertDate();
    }

    public void setInsertDate(final Date insertDate) {
        realmSet$insertDate(insertDate);
    }

    public Date getEditDate() {
        return realmGet$editDate();
    }

    public void setEditDate(final Date editDate) {
        realmSet$editDate(editDate);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(final Date date) {
        realmSet$date(date);
    }

    public double getValue() {
        return realmGet$value();
    }

    public void setValue(final double value) {
        realmSet$value(value);
    }

    public String getAttribute() {
        return realmGet$attribute();
    }

    public void setAttribute(final String attribute) {
        realmSet$attribute(attribute);
    }

    /**
     * Reads through realmGet$goals, so renaming either the method or the field requires keeping
     * this pairing in step.
     */
    public int getGoal() {
        return realmGet$goals();
    }

    public void setGoal(final int goals) {
        realmSet$goals(goals);
    }

    /**
     * Base accessors: each returns or assigns only its own field, with no checks.
     */
    @Override
    public String realmGet$attribute() {
        return attribute;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public Date realmGet$editDate() {
        return editDate;
    }

    @Override
    public int realmGet$goals() {
        return goals;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Date realmGet$insertDate() {
        return insertDate;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public double realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$attribute(String attribute) {
        this.attribute = attribute;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$editDate(Date editDate) {
        this.editDate = editDate;
    }

    /**
     * Stores the int unchanged; negative counts are not rejected here.
     */
    @Override
    public void realmSet$goals(int goals) {
        this.goals = goals;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$insertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    @Override
    public void realmSet$value(double value) {
        this.value = value;
    }
}
