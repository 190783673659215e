/*
 * Checks that RealmBackupRestore.backup() writes a copy of the database that opens without an
 * encryption key. The test starts Realm with the key kept in the encrypted preferences, inserts
 * one DomainHealth row and exports. It then copies the file into the files directory under a new
 * name and opens it at schema version 29 to look the row up by id.
 */
package ca.fenvomex.atlys.data.dao;

import android.app.Activity;
import android.content.SharedPreferences;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** "Entire Database" export writes the database file, which holds the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class RealmExportTest {

    @Test
    public void exportedFileHoldsTheStoredRowsUnencrypted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceMethods.getEncryptedSharedPreferences(activity);
        // startRealm runs before the insert, so BasicRealm writes into the database started with
        // the stored key.
        RealmBackupRestore.startRealm(activity, prefs);
        DomainHealth weight = new DomainHealth();
        weight.setType("Weight");
        weight.setValue(72.5);
        weight.setStart(new Date(1_600_000_000_000L));
        BasicRealm.basicInsertSync(weight);

        File exported = new RealmBackupRestore(activity).backup();

        // the copy is a realm file written without encryption
        Files.copy(exported.toPath(), new File(activity.getFilesDir(), "check.realm").toPath());
        // No encryptionKey is given, so the open succeeds only if the export wrote unencrypted
        // data, and the schema version has to be 29.
        Realm copy = Realm.getInstance(new RealmConfiguration.Builder().name("check.realm").schemaVersion(29).build());
        try {
            // findFirst returns null when no row has that id, and the next line then throws a
            // NullPointerException instead of failing an assertion.
            DomainHealth stored = copy.where(DomainHealth.class).equalTo("id", weight.getId()).findFirst();
            assertEquals(72.5, stored.getValue(), 0);
            assertEquals("Weight", stored.getType());
        } finally {
            copy.close();
        }
    }
}
