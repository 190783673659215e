/*
 * Stand-in for Realm (io.realm.RealmAsyncTask): Realm's native library is built for Android only
 * and can't run on the JVM. A pending asynchronous transaction.
 */
package io.realm;

public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
