/*
 * Stand-in for Realm (io.realm.RealmMigration): Realm's native library is built for Android only
 * and can't run on the JVM. Called when a file's schema version is older than the configuration's.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
