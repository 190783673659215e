/*
 * Static helpers around the default Realm for reading, inserting and deleting RealmObject tables.
 * Each method opens its own Realm instance and closes it in a finally block, except the
 * getMostRecentEntry overload that takes a Realm, which leaves opening and closing to the caller.
 * Reads return detached copies made with copyFromRealm, so the results stay usable after the
 * instance is closed. Failures are printed and turned into a neutral result such as false, 0, an
 * empty list or a fresh object instead of being thrown.
 */
package ca.fenvomex.atlys.data.dao;

import android.os.Looper;
import android.util.Log;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class BasicRealm {

    // returns a list of all values in a given table
    public static <T extends RealmObject> ArrayList<T> getClassArrayList(Class<T> clazz) {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<T> listToReturn = new ArrayList<>();
        try {
            // Rows are copied one at a time, so an exception partway through leaves listToReturn
            // holding the rows copied so far, and that partial list is returned.
            realm.beginTransaction();
            RealmResults<T> items = realm.where(clazz).findAll();
            for (int i = 0; i < items.size(); i++) {
                listToReturn.add(realm.copyFromRealm(Objects.requireNonNull(items.get(i))));
            }
            realm.commitTransaction();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            realm.close();
        }
        return listToReturn;
    }
    public static <T extends RealmObject> T getDataById(String id,Class<T> clazz){
        Realm realm = Realm.getDefaultInstance();
        T dbObject;
        try {
            realm.beginTransaction();
            RealmQuery<T> query = realm.where(clazz);
            query.equalTo("id",id);
            // With no matching row findFirst returns null, requireNonNull throws, and the catch
            // below substitutes a fresh object from the no-argument constructor.
            dbObject = realm.copyFromRealm(Objects.requireNonNull(query.findFirst()));
            realm.commitTransaction();
        }catch (Exception e){
            e.printStackTrace();
            try {
                dbObject = clazz.newInstance();
            } catch (Exception inner) {
                inner.printStackTrace();
                // Null is returned only when both the lookup and the no-argument constructor fail.
                return null;
            }
        }finally {
            realm.close();
        }
        return dbObject;
    }
    @SuppressWarnings("all")
    public static <T extends RealmObject> long getMostRecentEntry(Class<T> classToQuery, String fieldThatContainsTimeStamp){
        Realm realm = Realm.getDefaultInstance();

        long returnValue;
        try {
            realm.beginTransaction();
            // without a value the null date throws and 0 is returned
            returnValue = realm.where(classToQuery).maximumDate(fieldThatContainsTimeStamp).getTime();
            realm.commitTransaction();
        }catch (Exception e){
            // Every exception maps to 0L, not only the empty-table case, so callers cannot tell an
            // empty table from an error.
            returnValue = 0L;
        }finally {
            realm.close();
        }
        return returnValue;
    }
    /**
     * Runs in the caller's Realm and any transaction it has open; the instance is not closed here,
     * so the caller keeps ownership of it.
     */
    @SuppressWarnings("all")
    public static <T extends RealmObject> long getMostRecentEntry(Class<T> classToQuery, String fieldThatContainsTimeStamp, Realm realm){
        try {
            // without a value the null date throws and 0 is returned
            return realm.where(classToQuery).maximumDate(fieldThatContainsTimeStamp).getTime();
        }catch (Exception e){
        }
        return 0L;
    }
    /**
     * Inserts or updates the given object asynchronously in the table of its class.
     * @return true if the transaction could be started and false if not
     */
    public static <T extends RealmObject> boolean basicInsertAsync(final T object) {
        // executeTransactionAsync delivers its callbacks through the calling thread's Looper, so a
        // thread without one gets a Looper prepared first.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        Realm realm = Realm.getDefaultInstance();
        try {
            // The lambda runs on a background instance passed as realm1, and errors from the copy
            // are printed inside it, so the true below means only that the transaction was queued.
            realm.executeTransactionAsync(realm1 -> {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    // copyToRealmOrUpdate matches an existing row by primary key, and
                    // CHECK_SAME_VALUES_BEFORE_SET writes only the fields whose values differ.
                    realm1.copyToRealmOrUpdate(object,ImportFlag.CHECK_SAME_VALUES_BEFORE_SET);
                }catch (Exception e){
                    e.printStackTrace();
                }
            },() -> Log.d("BasicRealm","Insertion Successful"),Throwable::printStackTrace);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            realm.close();
        }
        return false;
    }

    public static <T extends RealmObject> boolean basicInsertSync(final T object) {
        Realm realm = Realm.getDefaultInstance();
        // beginTransaction sits outside the try, so a failure to start the transaction propagates
        // to the caller instead of returning false.
        realm.beginTransaction();
        try {
            realm.copyToRealmOrUpdate(object,ImportFlag.CHECK_SAME_VALUES_BEFORE_SET);
            realm.commitTransaction();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            realm.close();
        }
        return true;
    }

    public static <T extends RealmObject> boolean delete(String targetId, final Class<T> tClass) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // A one-element array lets the lambda pass its result out, since a lambda cannot
            // assign a captured local variable.
            boolean[] realmResults = new boolean[1];
            realm.executeTransaction(realm1 -> {
                RealmQuery<T> query = realm1.where(tClass);
                query.equalTo("id",targetId);
                RealmResults<T> items = query.findAll();
                // deleteAllFromRealm returns false when nothing matched, so an unknown id yields
                // false.
                realmResults[0] = items.deleteAllFromRealm();
            });

            return realmResults[0];
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            realm.close();
        }
    }

    public static <T extends RealmObject> boolean dropTable(final Class<T> tClass) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransactionAsync(realm1 -> {
                try {
                    Class<T> realmClass = tClass;
                    // An exception from clearing the table is printed inside the lambda
                    // and never reaches the outer catch.
                    realm1.delete(realmClass);

                }catch (Exception e){
                    e.printStackTrace();
                }
            },() -> Log.d("BasicRealm","Insertion Successful"),Throwable::printStackTrace);
            // True means only that the async clear was scheduled; its outcome shows up only
            // through the log and error callbacks.
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            realm.close();
        }
        return false;
    }
}
