/*
 * Holds one record with a source, a name, insert and edit dates, a start and end date and a
 * duration, as a Realm object keyed by a string id. The constructor gives each new instance a
 * random UUID id. Each public getter and setter goes through the matching realmGet$ or realmSet$
 * accessor instead of touching the field. In this class those accessors only read and write the
 * public fields, so an unmanaged instance keeps its values in memory. A proxy subclass that
 * overrides the accessors decides where the values live.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.ca_fenvomex_atlys_data_model_DomainAppsRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.UUID;

public class DomainApps extends RealmObject implements ca_fenvomex_atlys_data_model_DomainAppsRealmProxyInterface {
    /**
     * Primary key. The constructor fills it with a fresh random UUID string, so two new objects
     * differ unless setId later gives them the same value.
     */
    @PrimaryKey
    public String id;
    public String source;
    public String name;
    public Date insert;
    public Date edit;
    public Date start, end;
    /**
     * Stored exactly as given. Nothing here derives it from start and end or checks it against
     * them, so the three can disagree.
     */
    public long duration;

    public DomainApps() {
        // Managed proxies need their Realm context before any field is set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Assigned through the accessor, after the context injection above, so an overriding proxy
        // receives the id instead of it going straight into the field.
        realmSet$id(UUID.randomUUID().toString());
    }

    /**
     * Getters and setters below delegate to the realmGet$/realmSet$ pair, so they keep working
     * when a proxy overrides those accessors; reading the public field directly would bypass that
     * override.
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

    public String getName() {
        return realmGet$name();
    }

    public void setName(final String name) {
        realmSet$name(name);
    }

    public Date getInsert() {
        return realmGet$insert();
    }

    public void setInsert(final Date insert) {
        realmSet$insert(insert);
    }

    public Date getEdit() {
        return realmGet$edit();
    }

    public void setEdit(final Date edit) {
        realmSet$edit(edit);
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

    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(final long duration) {
        realmSet$duration(duration);
    }

    /**
     * Base accessors: each returns or assigns only its own field, with no null or range checks, so
     * null dates and ids pass through unchanged.
     */
    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public Date realmGet$edit() {
        return edit;
    }

    @Override
    public Date realmGet$end() {
        return end;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Date realmGet$insert() {
        return insert;
    }

    @Override
    public String realmGet$name() {
        return name;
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
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$edit(Date edit) {
        this.edit = edit;
    }

    @Override
    public void realmSet$end(Date end) {
        this.end = end;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$insert(Date insert) {
        this.insert = insert;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    @Override
    public void realmSet$start(Date start) {
        this.start = start;
    }
}
