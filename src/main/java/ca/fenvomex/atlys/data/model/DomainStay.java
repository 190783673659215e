/*
 * Holds one stay at a place: begin and end location ids and timestamps, the place name, its
 * likelihood and an address, each with a plain getter and setter. Unlike the other models here, it
 * extends no Realm class and has no primary key, equals or hashCode, so two instances compare by
 * identity only.
 */
package ca.fenvomex.atlys.data.model;

import java.util.Date;

public class DomainStay {
    
    public String mBeginLocationId;
    public String mEndLocationId;
    public String mPlace;
    /**
     * Reads 0.0 until set, which is the same as a real likelihood of zero.
     */
    public double mPlaceLikelihood;
    
    /**
     * Both timestamps start null. No method checks that the end comes after the begin.
     */
    public Date mBeginLocationTimestamp;
    public Date mEndLocationTimestamp;
    public String mAddress;
    
    public String getBeginLocationId() {
        return mBeginLocationId;
    }
    
    public void setBeginLocationId(String mBeginLocationId) {
        this.mBeginLocationId = mBeginLocationId;
    }
    
    public String getEndLocationId() {
        return mEndLocationId;
    }
    
    public void setEndLocationId(String mEndLocationId) {
        this.mEndLocationId = mEndLocationId;
    }
    
    public String getPlace() {
        return mPlace;
    }
    
    public void setPlace(String mPlace) {
        this.mPlace = mPlace;
    }
    
    public double getPlaceLikelihood() {
        return mPlaceLikelihood;
    }
    
    public void setPlaceLikelihood(double mPlaceLikelihood) {
        this.mPlaceLikelihood = mPlaceLikelihood;
    }
    
    public Date getmBeginLocationTimestamp() {
        return mBeginLocationTimestamp;
    }
    
    public void setmBeginLocationTimestamp(Date mBeginLocationTimestamp) {
        this.mBeginLocationTimestamp = mBeginLocationTimestamp;
    }
    
    public Date getmEndLocationTimestamp() {
        return mEndLocationTimestamp;
    }
    
    public void setmEndLocationTimestamp(Date mEndLocationTimestamp) {
        this.mEndLocationTimestamp = mEndLocationTimestamp;
    }
    
    public String getmAddress() {
        return mAddress;
    }
    
    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }
    
    @Override
    public String toString() {
        // Prints only the two location ids, the place and its likelihood. The timestamps and
        // address are omitted, so two stays at different times can print the same text.
        return "DomainStay{" +
                "mBeginLocationId=" + mBeginLocationId +
                ", mEndLocationId=" + mEndLocationId +
                ", mPlace='" + mPlace + '\'' +
                ", mPlaceLikelihood=" + mPlaceLikelihood +
                '}';
    }
}
