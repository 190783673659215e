/*
 * Stand-in for Realm (io.realm.DynamicRealm): Realm's native library is built for Android only
 * and can't run on the JVM. The untyped view of a realm file: its schema version and its tables
 * by class name, as a migration sees them.
 */
package io.realm;

public class DynamicRealm extends BaseRealm {

    private final boolean forMigration;

    private DynamicRealm(RealmConfiguration configuration, RealmStore store, boolean forMigration) {
        super(configuration, store);
        this.forMigration = forMigration;
    }

    /** The instance a migration gets; it lives inside the opening Realm's write transaction. */
    DynamicRealm(RealmConfiguration configuration, RealmStore store) {
        this(configuration, store, true);
        migrating();
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        // Each call opens a new instance, where Realm's cache hands back the thread's open
        // DynamicRealm with its reference count raised.
        return new DynamicRealm(configuration, RealmStore.open(configuration, true), false);
    }

    public RealmSchema getSchema() {
        checkIfValid();
        return new RealmSchema(this);
    }

    @Override
    public void close() {
        if (forMigration) return;
        if (closed) {
            warnClosed(getPath());
            return;
        }
        end();
    }
}
