package ca.fenvomex.atlys.data.dao;

import android.os.Looper;
import android.util.Log;

import e.b.f0;
import e.b.i0;
import e.b.j0;
import e.b.j1.q;
import e.b.j1.v.a_2;
import e.b.n_2;
import e.b.v;
import e.b.y;

import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.internal.OsResults;
import io.realm.internal.Table;
import io.realm.internal.TableQuery;
import io.realm.internal.core.DescriptorOrdering;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class BasicRealm {

    // returns a list of all values in a given table
    public static <T extends RealmObject> ArrayList<T> getClassArrayList(Class<T> clazz) {
        y realm = y.j();
        ArrayList<T> listToReturn = new ArrayList<>();
        try {
            realm.a();
            realm.c();
            DescriptorOrdering ordering = new DescriptorOrdering();
            TableQuery query = null;
            if (f0.class.isAssignableFrom(clazz)) {
                Table table = realm.k.a(clazz).c_3;
                long nativeQuery = table.nativeWhere(table.b);
                query = new TableQuery(table.c, table, nativeQuery);
            }
            realm.c();
            a_2 subscription = a_2.d;
            OsResults results;
            if (subscription.a != null) {
                results = q.a(realm.e_4, query, ordering, subscription);
            } else {
                results = OsResults.a(realm.e_4, query, ordering);
            }
            v items = new j0<>(realm, results, clazz);
            items.b.c();
            // load the results if they are not loaded yet
            OsResults loadedResults = items.e_4;
            if (!loadedResults.f) {
                OsResults.nativeEvaluateQueryIfNeeded(loadedResults.b, false);
                loadedResults.notifyChangeListeners(0L);
            }
            for (int i = 0; i < items.size(); i++) {
                // A null element makes requireNonNull throw, and the catch then returns only the
                // items added before it.
                listToReturn.add((T) realm.b((f0) Objects.requireNonNull(items.get(i))));
            }
            realm.d();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            realm.close();
        }
        return listToReturn;
    }
    public static <T extends RealmObject> T getDataById(String id,Class<T> clazz){
        y realm = y.j();
        T dbObject;
        try {
            realm.a();
            RealmQuery<T> query = realm.a(clazz);
            query.a("id",id);
            // If no row has this id, requireNonNull throws and the catch below returns a fresh
            // instance instead of null.
            dbObject = (T) realm.b((f0) Objects.requireNonNull(query.d()));
            realm.d();
        }catch (Exception e){
            e.printStackTrace();
            try {
                // The caller gets an empty object from the no-argument constructor; null comes
                // back only when the class cannot be instantiated.
                dbObject = clazz.newInstance();
            } catch (Exception inner) {
                inner.printStackTrace();
                return null;
            }
        }finally {
            realm.close();
        }
        return dbObject;
    }
    @SuppressWarnings("all")
    public static <T extends RealmObject> long getMostRecentEntry(Class<T> classToQuery, String fieldThatContainsTimeStamp){
        y realm = y.j();

        long returnValue;
        try {
            realm.a();
            realm.c();
            DescriptorOrdering descriptorOrdering = new DescriptorOrdering();
            TableQuery query=null;
            i0 realmProxy = null;
            if (f0.class.isAssignableFrom(classToQuery)) {
                realmProxy = realm.k.a(classToQuery);
                Table realmQueryTable = realmProxy.c_3;
                long nativeQuery = realmQueryTable.nativeWhere(realmQueryTable.b);
                query = new TableQuery(realmQueryTable.c, realmQueryTable, nativeQuery);
            }

            realm.c();
            long timeStamp = realmProxy.d_4.b(fieldThatContainsTimeStamp);

            TableQuery tableQuery = query;
            // A negative column index means the field name is not in the schema.
            if (timeStamp < 0) {
                throw new IllegalArgumentException("Field does not exist: " + fieldThatContainsTimeStamp);
            }
            tableQuery.a();

            Date mostRecentDate ;
            Long timeStampVariable = tableQuery.nativeMaximumTimestamp(tableQuery.c, timeStamp, 0L, -1L, -1L);
            // without a value the null date throws and 0 is returned
            returnValue = timeStampVariable != null ? (mostRecentDate=new Date(timeStampVariable)).getTime() : (mostRecentDate=null).getTime();
            realm.d();
        }catch (Exception e){
            // Every failure, including a missing field or an empty table, collapses to 0, so 0
            // cannot be told apart from a real timestamp of 0.
            returnValue = 0L;
        }finally {
            realm.close();
        }
        return returnValue;
    }
    @SuppressWarnings("all")
    public static <T extends RealmObject> long getMostRecentEntry(Class<T> classToQuery, String fieldThatContainsTimeStamp, y realm){
        try {
            realm.c();
            DescriptorOrdering descriptorOrdering = new DescriptorOrdering();
            TableQuery query=null;
            i0 realmProxy = null;
            if (f0.class.isAssignableFrom(classToQuery)) {
                realmProxy = realm.k.a(classToQuery);
                Table realmQueryTable = realmProxy.c_3;
                long nativeQuery = realmQueryTable.nativeWhere(realmQueryTable.b);
                query = new TableQuery(realmQueryTable.c, realmQueryTable, nativeQuery);
            }

            realm.c();
            long timeStamp = realmProxy.d_4.b(fieldThatContainsTimeStamp);

            TableQuery tableQuery = query;
            if (timeStamp < 0) {
                throw new IllegalArgumentException("Field does not exist: " + fieldThatContainsTimeStamp);
            }
            tableQuery.a();

            Date mostRecentDate ;
            Long timeStampVariable = tableQuery.nativeMaximumTimestamp(tableQuery.c, timeStamp, 0L, -1L, -1L);
            // without a value the null date throws and 0 is returned
            return timeStampVariable != null ? (mostRecentDate=new Date(timeStampVariable)).getTime() : (mostRecentDate=null).getTime();
        }catch (Exception e){
        }
        // Reached only when an exception was swallowed, so 0 also means the query failed.
        return 0L;
    }
    /**
     * Inserts or updates the given object asynchronously in the table of its class.
     * @return true if the transaction could be started and false if not
     */
    public static <T extends RealmObject> boolean basicInsertAsync(final T object) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        y realm = y.j();
        try {
            // The thread needs a Looper before the realm is opened, and Looper.prepare throws if
            // the thread already has one, hence the null check here and inside the lambda.
            realm.a(realm1 -> {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    realm1.b(object,n_2.CHECK_SAME_VALUES_BEFORE_SET);
                }catch (Exception e){
                    e.printStackTrace();
                }
            },() -> Log.d("BasicRealm","Insertion Successful"),Throwable::printStackTrace);
            // True only means the call was issued without throwing; errors inside the write lambda
            // are printed and swallowed, and later failures go only to the printStackTrace
            // callback.
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            realm.close();
        }
        return false;
    }

    public static <T extends RealmObject> boolean basicInsertSync(final T object) {
        y realm = y.j();
        realm.a();
        try {
            realm.b(object,n_2.CHECK_SAME_VALUES_BEFORE_SET);
            realm.d();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            realm.close();
        }
        return true;
    }

    public static <T extends RealmObject> boolean delete(String targetId, final Class<T> tClass) {
        y realm = y.j();
        try {
            // A one-element array carries the result out of the lambda, since captured locals must
            // be effectively final.
            boolean[] realmResults = new boolean[1];
            realm.a(realm1 -> {
                RealmQuery<T> query = realm1.a(tClass);
                query.a("id",targetId);
                v items = query.c();
                realmResults[0] = items.c();
            });

            // Stays false unless the lambda ran and set it.
            return realmResults[0];
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            realm.close();
        }
    }

    public static <T extends RealmObject> boolean dropTable(final Class<T> tClass) {
        y realm = y.j();
        try {
            realm.a(realm1 -> {
                try {
                    Class<T> realmClass = tClass;
                    realm1.c();
                    // This exception and any from clearing the table are printed inside the lambda
                    // and never reach the outer catch.
                    if (realm1.e_4.isPartial()) {
                        throw new IllegalStateException("This API is not supported by partially synchronized Realms. Either unsubscribe using 'Realm.unsubscribeAsync()' or delete the objects using a query and 'RealmResults.deleteAllFromRealm()'");
                    }
                    Table table = realm1.k.b(realmClass);
                    boolean partial = realm1.e_4.isPartial();
                    table.a();
                    table.nativeClear(table.b, partial);

                }catch (Exception e){
                    e.printStackTrace();
                }
            },() -> Log.d("BasicRealm","Insertion Successful"),Throwable::printStackTrace);
            // True only means the call was issued; a failed clear still returns true.
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            realm.close();
        }
        return false;
    }
}
