/*
 * Stand-in for Realm (io.realm.RealmObject): Realm's native library is built for Android only and
 * can't run on the JVM. Base of the app's models; an object is managed while the file's store
 * holds it (the object itself is the stored row, so setters write through).
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient RealmStore realm$store;

    public final void deleteFromRealm() {
        RealmStore store = realm$store;
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.checkInTransaction();
        store.remove(this);
    }
}
