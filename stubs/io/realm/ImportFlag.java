/*
 * Stand-in for Realm (io.realm.ImportFlag): Realm's native library is built for Android only and
 * can't run on the JVM. CHECK_SAME_VALUES_BEFORE_SET only spares change notifications in Realm,
 * which this stand-in doesn't send, so copies ignore it.
 */
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
