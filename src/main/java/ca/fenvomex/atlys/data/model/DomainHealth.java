/*
 * Holds one health reading as a Realm object keyed by a string id: a source, a type and field
 * string, a start and end date and a boxed Double value. The constructor injects a proxy's context
 * and then gives the object a random UUID id. Every getter and setter goes through the
 * realmGet$/realmSet$ accessors, which here only touch the public fields.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.ca_fenvomex_atlys_data_model_DomainHealthRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.UUID;

public class DomainHealth extends RealmObject implements ca_fenvomex_atlys_data_model_DomainHealthRealmProxyInterface {
    /**
     * Generated as a random UUID string in the constructor and replaceable through setId.
     */
    @PrimaryKey
    public String id;
    public String source;
    public String type;
    public String field;
    /**
     * Two independent dates. Nothing here checks that start precedes end.
     */
    public Date start, end;
    /**
     * Boxed, so it stays null until set, and getValue can return null. Unboxing that result into a
     * double would throw a NullPointerException.
     */
    public Double value;

    public DomainHealth() {
        // Managed proxies need their Realm context before any field is set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Goes through the accessor so a proxy override receives the key.
        realmSet$id(UUID.randomUUID().toString());
    }

    /**
     * Getters and setters delegate to the accessors rather than the fields so that proxy instances
     * behave the same.
     */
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

    public String getType() {
        return realmGet$type();
    }

    public void setType(final String type) {
        realmSet$type(type);
    }

    public String getField() {
        return realmGet$field();
    }

    public void setField(final String field) {
        realmSet$field(field);
    }

    public Date getStart() {
        return realmGet$start();
    }

    public void setStart(final Date start) {
        realmSet$start(start);
    }

    public Date getEnd() {
        return realmGet$end();
    }

    public void setEnd(final Date end) {
        realmSet$end(end);
    }

    /**
     * Returns the boxed value as held. Callers must handle null before doing arithmetic.
     */
    public Double getValue() {
        return realmGet$value();
    }

    public void setValue(final Double value) {
        realmSet$value(value);
    }

    /**
     * Base accessors: each returns or assigns its field, with null kept as null.
     */
    @Override
    public Date realmGet$end() {
        return end;
    }

    @Override
    public String realmGet$field() {
        return field;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public Date realmGet$start() {
        return start;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public Double realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$end(Date end) {
        this.end = end;
    }

    @Override
    public void realmSet$field(String field) {
        this.field = field;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    @Override
    public void realmSet$start(Date start) {
        this.start = start;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$value(Double value) {
        this.value = value;
    }
}
