/*
 * Holds the app's single DomainPreferences record in Realm and turns its stored choices into
 * display formats, unit labels and converted values. Values are kept in base units (meters, meters
 * per second, kilograms, milliseconds), and the paired original/preference methods convert each
 * way. getPreferences reads a detached copy through RealmBackupRestore.realmConfiguration, while
 * updateDomainPreferences writes one field through the default Realm instance. The constructor
 * must run first so that RealmBackupRestore.startRealm is called with the encrypted shared
 * preferences.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;

public class RealmPreferences {
    public String TAG = RealmPreferences.class.getSimpleName();
    public Context context;
    public SharedPreferences preferences;

    public RealmPreferences(Context context){
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context,preferences);
    }

    public DomainPreferences getPreferences(){
        final Realm realm = Realm.getInstance(RealmBackupRestore.realmConfiguration);
        try{
            realm.beginTransaction();
            // When no record exists, requireNonNull throws, so the catch returns a new unmanaged
            // DomainPreferences. copyFromRealm detaches the result, so it stays usable after the
            // Realm is closed in finally.
            DomainPreferences preferencesResolved = realm.copyFromRealm(Objects.requireNonNull(realm.where(DomainPreferences.class).findFirst()));
            realm.commitTransaction();
            return preferencesResolved;
        } catch (Exception e){
            return new DomainPreferences();
        } finally {
            realm.close();
        }
    }

    /**
     * The keys write the month as lowercase mm, but each pattern needs uppercase MM, because
     * lowercase mm in SimpleDateFormat means minutes. Any unmatched string falls to the dd/MM/yy
     * default. A null date throws, since Java throws when switching on a null String.
     */
    public static SimpleDateFormat getDateFormatted(DomainPreferences UserPreferences){
        switch (UserPreferences.getDate()){
            case "dd/mm/yy":
            default:
                return new SimpleDateFormat("dd/MM/yy");
            case "yy/mm/dd":
                return new SimpleDateFormat("yy/MM/dd");
            case "dd-mm-yy":
                return new SimpleDateFormat("dd-MM-yy");
            case "yy-mm-dd":
                return new SimpleDateFormat("yy-MM-dd");
            case "Mon Tue Wed":
                // Prints the abbreviated day name, the abbreviated month, the day without padding
                // and a four-digit year.
                return new SimpleDateFormat("EEE MMM d yyyy");
            case "mm-dd":
                return new SimpleDateFormat("MM-dd");
        }
    }
    /**
     * Unmatched strings give kilometers, and likewise kilometers per hour and kilograms in the
     * next two methods.
     */
    public static String getDistanceUnit(DomainPreferences UserPreferences){
        switch (UserPreferences.getDistance()){
            case "Kilometers":
            default:
                return "km";
            case "Miles":
                return "mi";
        }
    }
    public static String getSpeedUnit(DomainPreferences UserPreferences){
        switch (UserPreferences.getSpeed()){
            case "Kilometers/Hour":
            default:
                return "km/h";
            case "Miles/Hour":
                return "mph";
        }
    }

    public static String getWeightUnit(DomainPreferences UserPreferences){
        switch (UserPreferences.getWeight()){
            case "Pounds":
                return "lbs";
            case "Kilograms":
            default:
                return "kg";
        }
    }

    // Values are saved differently from what they display in the preferences
    // so we need to alter them before showing up
    public static double originalDistanceToPreference(DomainPreferences preferences, double value){
        // Stored distances are in meters. For example, 5000 becomes 5.0 kilometers or about 3.107
        // miles. An unmatched unit returns the meters unchanged.
        switch (preferences.getDistance()){
            case "Kilometers":
                value /= 1000.0; // Converting the distance from meters to kilometers
                break;
            case "Miles":
                value *= 0.00062137; // Converting the distance from meters to miles
                break;
        }
        return value;
    }

    public static double originalSpeedToPreference(DomainPreferences preferences, double value){
        // Stored speeds are in meters per second. For example, 10 becomes 36 km/h or 22.3694 mph.
        switch (preferences.getSpeed()){
            case "Kilometers/Hour":
                value *= 3.6;
                break;
            case "Miles/Hour":
                value *= 2.23694;
                break;
        }
        return value;
    }

    public static String originalTimeToPreference(DomainPreferences preferences, double value){
        // The value is in milliseconds. The cast here binds before the modulo, so the whole
        // seconds are truncated first. For example, 3,725,000 gives 3725 % 60 = 5 seconds, 62.08 %
        // 60 gives 2 minutes and 1.03 gives 1 hour, printed as 01:02:05. Hours are not wrapped, so
        // 100 or more hours print more than two digits.
        int seconds = (int) (value/1000.0) % 60 ;
        int minutes = (int) ((value/(1000.0*60.0)) % 60);
        int hours   = (int) ((value/(1000.0*60*60)));

        switch (preferences.getTime()){
            case "hh:mm:ss":
            default:
                return String.format("%02d:%02d:%02d", hours, minutes, seconds);
            case "hh:mm":
                return String.format("%02d:%02d", hours, minutes);
            case "'h' 'm' 's'":
                return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        }

    }

    public static double originalWeightToPreference(DomainPreferences preferences, double value){
        // Kilograms are stored as is. For example, 10 kg becomes 22.0462 lbs.
        switch (preferences.getWeight()){
            case "Kilograms":
                break;
            case "Pounds":
                value *= 2.20462;
                break;
        }
        return value;
    }

    /**
     * These are the inverses of the conversions above. For example, 5 kilometers becomes 5000
     * meters, and 3.107 miles becomes about 5000 meters.
     */
    public static double preferenceToOriginalDistance(DomainPreferences preferences, double value){
        switch (preferences.getDistance()){
            case "Kilometers":
                value *= 1000.0;
                break;
            case "Miles":
                value /= 0.00062137;
                break;
        }
        return value;
    }

    /**
     * For example, 36 km/h becomes 10 m/s.
     */
    public static double preferenceToOriginalSpeed(DomainPreferences preferences, double value){
        switch (preferences.getSpeed()){
            case "Kilometers/Hour":
                value /= 3.6;
                break;
            case "Miles/Hour":
                value /= 2.23694;
                break;
        }
        return value;
    }

    /**
     * For example, 22.0462 lbs becomes 10 kg.
     */
    public static double preferenceToOriginalWeight(DomainPreferences preferences, double value){
        switch (preferences.getWeight()){
            case "Kilograms":
                break;
            case "Pounds":
                value /= 2.20462;
                break;
        }
        return value;
    }

    /**
     * The write is only queued, so the result reports only whether scheduling threw. Whether the
     * transaction itself failed shows only in the error callback.
     */
    public boolean updateDomainPreferences(String field, String value){
        boolean worked = true;
        final Realm realm = Realm.getDefaultInstance();
        try{
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                   // This lookup runs on the transaction's own background Realm. When no record
                   // exists, one is created with a random UUID as its primary key.
                   DomainPreferences preferences = realm.where(DomainPreferences.class).findFirst();
                   if (preferences == null){
                       String uuid = UUID.randomUUID().toString();
                       preferences = realm.createObject(DomainPreferences.class,uuid);
                   }
                    try {
                        // An unknown field name is only logged. A record created just above is
                        // still committed, with none of its fields set.
                        switch (field) {
                            case "date":
                                preferences.setDate(value);
                                break;
                            case "time":
                                preferences.setTime(value);
                                break;
                            case "speed":
                                preferences.setSpeed(value);
                                break;
                            case "distance":
                                preferences.setDistance(value);
                                break;
                            case "weight":
                                preferences.setWeight(value);
                                break;
                            case "height":
                                preferences.setHeight(value);
                                break;
                            default:
                                Log.d(TAG, "Invalid Field");
                                break;
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, () -> Log.d(TAG, "Insertion Successful"), Throwable::printStackTrace);
        } catch (Exception e){
            worked = false;
            e.printStackTrace();
        } finally {
            // Only the calling thread's instance is closed here. The queued transaction uses the
            // separate Realm passed to execute.
            realm.close();
        }
        return worked;
    }
}
