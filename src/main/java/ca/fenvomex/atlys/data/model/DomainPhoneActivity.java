/*
 * Holds one phone activity span as a Realm object keyed by a string id. It stores a source, insert
 * and edit dates, open and close dates and a long duration. The constructor injects a proxy's
 * context and then sets a random UUID id. The public getters and setters go through the
 * realmGet$/realmSet$ accessors, which in this class only read and write the public fields, so an
 * overriding proxy can supply the storage instead.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.ca_fenvomex_atlys_data_model_DomainPhoneActivityRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.UUID;

public class DomainPhoneActivity extends RealmObject implements ca_fenvomex_atlys_data_model_DomainPhoneActivityRealmProxyInterface {
    /**
     * Generated as a random UUID string by the constructor; setId may overwrite it.
     */
    @PrimaryKey
    public String id;
    public String source;
    public Date insert;
    public Date edit;
    /**
     * Open and close are separate dates. Nothing here checks their order or that close is set.
     */
    public Date open;
    public Date close;
    /**
     * Stored exactly as given. Nothing here computes it from open and close or checks it against
     * them, so a caller that changes one must update the others itself.
     */
    public long duration;

    public DomainPhoneActivity() {
        // Managed proxies need their Realm context before any field is set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Assigned through the accessor after context injection, so a proxy override receives the
        // generated key.
        realmSet$id(UUID.randomUUID().toString());
    }

    /**
     * Getters and setters forward to the accessors rather than the fields, which keeps them
     * correct for proxy instances.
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

    public Date getOpen() {
        return realmGet$open();
    }

    public void setOpen(final Date open) {
        realmSet$open(open);
    }

    public Date getClose() {
        return realmGet$close();
    }

    public void setClose(final Date close) {
        realmSet$close(close);
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(final long duration) {
        realmSet$duration(duration);
    }

    /**
     * Base accessors: each returns or assigns exactly its own field, with null dates passed
     * through and duration starting at 0.
     */
    @Override
    public Date realmGet$close() {
        return close;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public Date realmGet$edit() {
        return edit;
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
    public Date realmGet$open() {
        return open;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public void realmSet$close(Date close) {
        this.close = close;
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
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$insert(Date insert) {
        this.insert = insert;
    }

    @Override
    public void realmSet$open(Date open) {
        this.open = open;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }
}
