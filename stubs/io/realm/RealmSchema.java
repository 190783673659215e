/*
 * Stand-in for Realm (io.realm.RealmSchema): Realm's native library is built for Android only and
 * can't run on the JVM. The classes stored in a realm file, for a migration.
 */
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmSchema {

    private final BaseRealm realm;

    RealmSchema(BaseRealm realm) {
        this.realm = realm;
    }

    public Set<RealmObjectSchema> getAll() {
        Set<RealmObjectSchema> all = new LinkedHashSet<>();
        for (String name : realm.store.tableNames()) all.add(new RealmObjectSchema(realm, name));
        return all;
    }

    public RealmObjectSchema get(String className) {
        return realm.store.tableNames().contains(className) ? new RealmObjectSchema(realm, className) : null;
    }
}
