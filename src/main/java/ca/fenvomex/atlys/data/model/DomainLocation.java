/*
 * Holds one location fix as a Realm object keyed by a string id. It stores a source, insert and
 * edit dates, accuracy, altitude, latitude and longitude as doubles, a timestamp, and place and
 * address strings. The constructor injects a proxy's context, then sets a random UUID id and empty
 * place and address strings, all through the accessors. Every getter and setter routes through its
 * realmGet$ or realmSet$ accessor, which here read and write the public fields. toString also
 * reads through the accessors, so it reports a proxy's values.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.ca_fenvomex_atlys_data_model_DomainLocationRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.UUID;

public class DomainLocation extends RealmObject implements ca_fenvomex_atlys_data_model_DomainLocationRealmProxyInterface {
    /**
     * Primary key. The constructor gives it a random UUID string, and setId can replace it without
     * any uniqueness or null check.
     */
    @PrimaryKey
    public String id;
    public String source;
    public Date insert;
    public Date edit;
    /**
     * Defaults to 0.0 and is stored as given, with no range check.
     */
    public double accuracy;
    public double altitude;
    /**
     * Latitude and longitude default to 0.0, so an object that never had them set reads as the
     * point 0,0 rather than as missing. No range check applies, so values outside -90..90 or
     * -180..180 are kept.
     */
    public double latitude;
    public double longitude;
    public Date timestamp;
    /**
     * Both start as empty strings in the constructor, so a new object returns "" rather than null
     * until set. setPlace and setAddress can still store null.
     */
    public String place;
    public String address;

    public DomainLocation() {
        // Managed proxies need their Realm context before any field is set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Key assignment comes after the context injection so an overriding proxy receives it.
        realmSet$id(UUID.randomUUID().toString());
        // Empty defaults keep place and address non-null on a fresh object, so code that
        // concatenates or compares them needs no null check at first.
        realmSet$place("");
        realmSet$address("");
    }

    /**
     * Getters and setters delegate to the accessors instead of the fields so they stay correct for
     * proxy instances.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(final String id) {
        realmSet$id(id);
    }

    public double getAccuracy() {
        return realmGet$accuracy();
    }

    public void setAccuracy(final double accuracy) {
        realmSet$accuracy(accuracy);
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

    public double getAltitude() {
        return realmGet$altitude();
    }

    public void setAltitude(final double altitude) {
        realmSet$altitude(altitude);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(final double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(final double longitude) {
        realmSet$longitude(longitude);
    }

    public Date getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(final Date timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getPlace() {
        return realmGet$place();
    }

    public void setPlace(final String place) {
        realmSet$place(place);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(final String address) {
        realmSet$address(address);
    }

    /**
     * Base accessors: each returns or assigns only its own field, with no conversion or checks.
     */
    @Override
    public double realmGet$accuracy() {
        return accuracy;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public double realmGet$altitude() {
        return altitude;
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
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$place() {
        return place;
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
    public void realmSet$accuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$altitude(double altitude) {
        this.altitude = altitude;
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
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$place(String place) {
        this.place = place;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    @Override
    public void realmSet$timestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Builds the text from id, accuracy, altitude, latitude, longitude and timestamp only. Source,
     * insert, edit, place and address are left out. Values come from the accessors, and string
     * concatenation prints a null id or timestamp as "null". The Date part uses Date.toString.
     */
    @Override
    public String toString() {
        return "DomainLocationOld{" +
               "id=" + realmGet$id() +
               ", accuracy=" + realmGet$accuracy() +
               ", altitude=" + realmGet$altitude() +
               ", latitude=" + realmGet$latitude() +
               ", longitude=" + realmGet$longitude() +
               ", timestamp=" + realmGet$timestamp() +
               '}';
    }
}
