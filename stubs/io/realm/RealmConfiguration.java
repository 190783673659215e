/*
 * Stand-in for Realm (io.realm.RealmConfiguration): Realm's native library is built for Android
 * only and can't run on the JVM. Which file a Realm opens (in the files directory of the context
 * given to Realm.init), with which encryption key, schema version and migration.
 */
package io.realm;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class RealmConfiguration {

    public static final String DEFAULT_REALM_NAME = "default.realm";
    public static final int KEY_LENGTH = 64;

    final String path;
    final byte[] key;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        File file = new File(builder.directory, builder.fileName);
        String canonical;
        try {
            canonical = file.getCanonicalPath();
        } catch (IOException e) {
            canonical = file.getAbsolutePath();
        }
        path = canonical;
        key = builder.key;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private final File directory;
        private String fileName = DEFAULT_REALM_NAME;
        private byte[] key;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            if (BaseRealm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = BaseRealm.applicationContext.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            fileName = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            if (key.length != KEY_LENGTH) {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "The provided key must be %s bytes. Yours was: %s", KEY_LENGTH, key.length));
            }
            this.key = Arrays.copyOf(key, key.length);
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        /** Every model class is in the default module here, so the modules only need to be given. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            if (baseModule == null) {
                throw new IllegalArgumentException("A non-null module must be provided");
            }
            // Neither module is checked or kept here; Realm throws IllegalArgumentException for a
            // module whose class is not annotated with @RealmModule.
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
