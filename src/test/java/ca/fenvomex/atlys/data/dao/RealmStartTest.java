/*
 * Follows the database through a schema upgrade. With no key stored yet, startRealm returns false
 * and leaves a Base64 key of 64 bytes in the encrypted preferences. The test writes a version-28
 * file with that key and opens the default Realm, which migrates it and raises
 * AutoMigration.migrationFlag. A second startRealm returns true, clears the flag and leaves the
 * old row with SOURCE_USER as its source. Finally a key that differs in one byte must be refused.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.AutoMigration;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmFileException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Start the database with the stored key, migrate an older file, stamp sources after it. */
@RunWith(RobolectricTestRunner.class)
public class RealmStartTest {

    @Test
    public void olderDatabaseIsMigratedAndStampedAndOpensOnlyWithTheStoredKey() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceMethods.getEncryptedSharedPreferences(context);
        assertFalse(RealmBackupRestore.startRealm(context, prefs));
        // The stored key decodes to 64 bytes, the length Realm requires for an encryption key.
        byte[] key = Base64.decode(prefs.getString(Constants.REALM_PASSWORD, null), Base64.DEFAULT);
        assertEquals(64, key.length);

        // a database written by the previous schema version, with one counter and no sources
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().encryptionKey(key).schemaVersion(28).build());
        old.beginTransaction();
        old.createObject(DomainCounter.class, "c1").setLabel("Coffee");
        old.commitTransaction();
        old.close();

        // the first open runs AutoMigration, the next start stamps the rows
        Realm realm = Realm.getDefaultInstance();
        assertEquals(29, realm.getVersion());
        realm.close();
        assertTrue(AutoMigration.migrationFlag);
        // The second start sees the raised flag, returns true and clears it.
        assertTrue(RealmBackupRestore.startRealm(context, prefs));
        assertFalse(AutoMigration.migrationFlag);

        DomainCounter counter = BasicRealm.getDataById("c1", DomainCounter.class);
        assertEquals("Coffee", counter.getLabel());
        // The row was written with no source; after the second start it reads SOURCE_USER.
        assertEquals(Constants.SOURCE_USER, counter.getSource());

        // the file opens only with the key kept in the preferences
        byte[] wrong = key.clone();
        // Changes just the first byte (127 would wrap to -128); even that single difference must
        // stop the file from opening.
        wrong[0]++;
        try {
            Realm.getInstance(new RealmConfiguration.Builder().encryptionKey(wrong).schemaVersion(29).build());
            fail("opened with a wrong key");
        } catch (RealmFileException expected) {
            // Realm refuses a file it can't decrypt
        }
    }
}
