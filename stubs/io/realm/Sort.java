/*
 * Stand-in for Realm (io.realm.Sort): Realm's native library is built for Android only and can't
 * run on the JVM.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
