/*
 * Stand-in for Realm (io.realm.internal.RealmObjectProxy): Realm's native library is built for
 * Android only and can't run on the JVM. Realm's generated proxy classes implement it; the
 * stand-in stores the models themselves, so no model object is ever one.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
