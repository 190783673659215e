/*
 * Round trip for an encrypted backup merged into a live database. One counter is stored,
 * backupEncrypted writes a file protected by the password, then that row is deleted and another is
 * inserted. importDB with false must bring the deleted row back under its old id and keep the new
 * one. The same file read with a different key string must make importDB return false.
 */
package ca.fenvomex.atlys.data.dao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A password-protected backup is merged back ("Add to Database"); a wrong password fails. */
@RunWith(RobolectricTestRunner.class)
public class RealmImportTest {

    @Test
    public void backupIsMergedBackAndWrongPasswordIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceMethods.getEncryptedSharedPreferences(activity);
        RealmBackupRestore.startRealm(activity, prefs);
        DomainCounter coffee = new DomainCounter();
        coffee.setLabel("Coffee");
        coffee.setCount(3);
        coffee.setTimestamp(new Date());
        BasicRealm.basicInsertSync(coffee);

        // A 64 character password; the key string below is its Base64 form, and both go to
        // backupEncrypted while importDB gets only the key string.
        String password = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        String keyString = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        File backup = new RealmBackupRestore(activity).backupEncrypted(keyString, password);

        // after the backup the row is gone and another one is stored
        BasicRealm.delete(coffee.getId(), DomainCounter.class);
        DomainCounter tea = new DomainCounter();
        tea.setLabel("Tea");
        BasicRealm.basicInsertSync(tea);

        // The file reaches importDB as an intent carrying a file Uri, the shape a picker's result
        // has.
        Intent picked = new Intent().setData(Uri.fromFile(backup));
        assertTrue(RealmBackupRestore.importDB(activity, false, picked, keyString, null));
        // The restored row keeps its original id, so it is found by the id it had before deletion.
        assertEquals("Coffee", BasicRealm.getDataById(coffee.getId(), DomainCounter.class).getLabel());
        assertEquals(3, BasicRealm.getDataById(coffee.getId(), DomainCounter.class).getCount());
        assertEquals("Tea", BasicRealm.getDataById(tea.getId(), DomainCounter.class).getLabel());

        // Replacing every '0' with '9' gives a different password of the same length, so the
        // refusal comes from the key's content, not its size.
        String wrong = Base64.encodeToString(password.replace('0', '9').getBytes(), Base64.DEFAULT);
        assertFalse(RealmBackupRestore.importDB(activity, false, picked, wrong, null));
    }
}
