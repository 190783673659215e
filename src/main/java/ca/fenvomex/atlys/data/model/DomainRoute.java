/*
 * Records one trip between two places as a Realm-persisted object. It holds begin and end
 * timestamps, place names, location ids, addresses and place likelihoods, plus duration, distance,
 * average speed and transportation mode. Accessors read and write fields directly, and the address
 * accessors keep the m prefix in their names. equals, hashCode and toString all work over the same
 * eight trip-defining fields. As a result, two stored routes with different ids can compare equal
 * and collapse into one entry of a hash set.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

public class DomainRoute
        extends RealmObject {
    /**
     * Primary key. The constructor gives each new instance a fresh random UUID string; this key
     * plays no part in equals or hashCode.
     */
    @PrimaryKey
    public String id;
    
    public Date    insert;
    
    public Date edit;
    public String source;
    
    public Date         mBeginTimestamp;
    public String       mBeginPlace;
    public Date         mEndTimestamp;
    public String       mEndPlace;
    /**
     * Duration, distance and average speed are stored independently, and no setter recomputes the
     * others. For example, setDistance(5.0) leaves mAverageSpeed at whatever it held before, which
     * is 0.0 on a new instance.
     */
    public double       mDuration;
    public double       mDistance;
    public double       mAverageSpeed;
    public String       mTransportationMode;
    public String       mEndLocationId;
    public String       mBeginLocationId;
    /**
     * Both likelihoods read 0.0 until set, so an unset likelihood cannot be told apart from a real
     * likelihood of zero.
     */
    public double       mBeginPlaceLikelihood;
    public double       mEndPlaceLikelihood;
    public String       mEndAddress;
    public String       mBeginAddress;
    
    
    /**
     * Only id is set here. Every object field starts null and every double starts at 0.0.
     */
    public DomainRoute() {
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
    
    public Date getBeginTimestamp() {
        return mBeginTimestamp;
    }
    
    public void setBeginTimestamp(Date mBeginTimestamp) {
        this.mBeginTimestamp = mBeginTimestamp;
    }
    
    public String getBeginPlace() {
        return mBeginPlace;
    }
    
    public void setBeginPlace(String mBeginPlace) {
        this.mBeginPlace = mBeginPlace;
    }
    
    public Date getEndTimestamp() {
        return mEndTimestamp;
    }
    
    public void setEndTimestamp(Date mEndTimestamp) {
        this.mEndTimestamp = mEndTimestamp;
    }
    
    public String getEndPlace() {
        return mEndPlace;
    }
    
    public void setEndPlace(String mEndPlace) {
        this.mEndPlace = mEndPlace;
    }
    
    public double getAverageSpeed() {
        return mAverageSpeed;
    }
    
    public void setAverageSpeed(double mAverageSpeed) {
        this.mAverageSpeed = mAverageSpeed;
    }
    
    public String getTransportationMode() {
        return mTransportationMode;
    }
    
    public void setTransportationMode(String mTransportationMode) {
        this.mTransportationMode = mTransportationMode;
    }
    
    public String getEndLocationId() {
        return mEndLocationId;
    }
    
    public void setEndLocationId(String mEndLocationId) {
        this.mEndLocationId = mEndLocationId;
    }
    
    public String getBeginLocationId() {
        return mBeginLocationId;
    }
    
    public void setBeginLocationId(String mBeginLocationId) {
        this.mBeginLocationId = mBeginLocationId;
    }
    
    public double getBeginPlaceLikelihood() {
        return mBeginPlaceLikelihood;
    }
    
    public void setBeginPlaceLikelihood(double mBeginPlaceLikelihood) {
        this.mBeginPlaceLikelihood = mBeginPlaceLikelihood;
    }
    
    public double getEndPlaceLikelihood() {
        return mEndPlaceLikelihood;
    }
    
    public void setEndPlaceLikelihood(double mEndPlaceLikelihood) {
        this.mEndPlaceLikelihood = mEndPlaceLikelihood;
    }
    
    public double getDistance() {
        return mDistance;
    }
    
    public void setDistance(double mDistance) {
        this.mDistance = mDistance;
    }
    
    public double getDuration() {
        return mDuration;
    }
    
    public void setDuration(double mDuration) {
        this.mDuration = mDuration;
    }
    
    public String getmEndAddress() {
        return mEndAddress;
    }
    
    public void setmEndAddress(String mEndAddress) {
        this.mEndAddress = mEndAddress;
    }
    
    public String getmBeginAddress() {
        return mBeginAddress;
    }
    
    public void setmBeginAddress(String mBeginAddress) {
        this.mBeginAddress = mBeginAddress;
    }
    
    // Timestamps are compared by value
    @Override
    public boolean equals(Object o) {
        // A same-reference check returns true at once, before any field is compared.
        if (this == o) return true;
        // Using getClass() instead of instanceof means an instance of any subclass never equals a
        // plain DomainRoute, even with identical fields. It also makes null return false before
        // the cast below can fail.
        if (o == null || getClass() != o.getClass()) return false;
        DomainRoute domainRoute = (DomainRoute) o;
        
        // Equality covers only begin and end timestamps and places, duration, distance, average
        // speed and mode. Location ids, likelihoods, addresses, id, source, insert and edit are
        // ignored. Timestamps are compared by value, so a route read back with new Date objects
        // equal in value is equal to the original.
        return Objects.equals(mBeginTimestamp, domainRoute.mBeginTimestamp) &&
                        mDuration == domainRoute.mDuration &&
                        Double.compare(domainRoute.mDistance, mDistance) == 0 &&
                        Double.compare(domainRoute.mAverageSpeed, mAverageSpeed) == 0 &&
                        Objects.equals(mEndTimestamp, domainRoute.mEndTimestamp) &&
                        Objects.equals(mBeginPlace, domainRoute.mBeginPlace) &&
                        Objects.equals(mEndPlace, domainRoute.mEndPlace) &&
                        Objects.equals(mTransportationMode, domainRoute.mTransportationMode);
    }
    
    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, with the doubles boxed. Routes that differ
        // only in id, location ids, likelihoods, addresses, source or insert and edit dates
        // therefore get the same hash code and match in a hash map.
        return Objects.hash(
                mBeginTimestamp,
                mBeginPlace,
                mEndTimestamp,
                mEndPlace,
                mDuration,
                mDistance,
                mAverageSpeed,
                mTransportationMode);
    }
    
    @Override
    public String toString() {
        // Prints only the eight fields used by equals. id, location ids, likelihoods, addresses,
        // source and the insert and edit dates are left out, so two printed routes can look
        // identical while holding different keys.
        return "DomainRoute{" +
                ", mBeginTimestamp=" + mBeginTimestamp +
                ", mBeginPlace='" + mBeginPlace + '\'' +
                ", mEndTimestamp=" + mEndTimestamp +
                ", mEndPlace='" + mEndPlace + '\'' +
                ", mDuration=" + mDuration +
                ", mDistance=" + mDistance +
                ", mAverageSpeed=" + mAverageSpeed +
                ", mTransportationMode='" + mTransportationMode + '\'' +
                '}';
    }
}
