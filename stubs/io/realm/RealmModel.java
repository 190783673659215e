/*
 * Stand-in for Realm (io.realm.RealmModel): Realm's native library is built for Android only and
 * can't run on the JVM. Marks a class whose objects Realm stores.
 */
package io.realm;

public interface RealmModel {
}
