/*
 * Holds one counter record as a Realm object keyed by a string id: a source, a label, insert and
 * edit dates, a timestamp, a color string and a long count. The constructor sets a random UUID id
 * through the accessor after injecting a proxy's context. All public getters and setters go
 * through the realmGet$/realmSet$ accessors, which in this class read and write the public fields.
 * A proxy subclass can therefore supply the values without the getters changing.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.ca_fenvomex_atlys_data_model_DomainCounterRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.UUID;

public class DomainCounter extends RealmObject implements ca_fenvomex_atlys_data_model_DomainCounterRealmProxyInterface {
    /**
     * Filled with a random UUID string by the constructor; setId replaces it, and nothing here
     * checks a replacement for uniqueness or null.
     */
    @PrimaryKey
    public String id;
    public String source;
    public String label;
    public Date insert;
    public Date edit;
    public Date timestamp;
    /**
     * Kept as an opaque string; no format is parsed or checked here.
     */
    public String color;
    /**
     * A plain long with no bounds. setCount stores whatever it is given, including negative
     * values.
     */
    public long count;

    public DomainCounter() {
        // Managed proxies need their Realm context before any field is set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Goes through realmSet$id so a proxy override stores the key rather than only the field.
        realmSet$id(UUID.randomUUID().toString());
    }

    /**
     * Getters and setters delegate to the accessors instead of the fields so that they also hold
     * for proxy instances.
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

    public String getLabel() {
        return realmGet$label();
    }

    public void setLabel(final String label) {
        realmSet$label(label);
    }

    public Date getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(final Date timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getColor() {
        return realmGet$color();
    }

    public void setColor(final String color) {
        realmSet$color(color);
    }

    public long getCount() {
        return realmGet$count();
    }

    public void setCount(final long count) {
        realmSet$count(count);
    }

    /**
     * Base accessor implementations: each simply returns or assigns its field, so unset object
     * fields stay null and count starts at 0.
     */
    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public long realmGet$count() {
        return count;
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
    public String realmGet$label() {
        return label;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public Date realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$color(String color) {
        this.color = color;
    }

    @Override
    public void realmSet$count(long count) {
        this.count = count;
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
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    @Override
    public void realmSet$timestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
