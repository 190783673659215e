/*
 * Static helpers for app preferences. They read and write plain strings in the file named by
 * Constants.APP_PREFERENCES, open an encrypted SharedPreferences through AndroidX Security, and
 * produce 64 random bytes. The plain and encrypted stores are separate files, so a value written
 * with setStringPref cannot be read through the encrypted store.
 */
package ca.fenvomex.atlys.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import ca.fenvomex.atlys.domain.model.Constants;

import java.security.SecureRandom;

public class PreferenceMethods {

    private final static String SHARED_PREFS_KEY = "secret_shared_prefs";

    /**
     * Any exception while creating the master key or opening the encrypted file is printed and
     * becomes a null return. Callers must check for null before using the result.
     */
    public static SharedPreferences getEncryptedSharedPreferences(Context context) {
        try {
            return EncryptedSharedPreferences.create(
                    SHARED_PREFS_KEY,
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. A missing key yields the empty string, so callers cannot
     * tell an absent key from a stored empty value.
     */
    public static String getString(final Context context, final String key) {

        final SharedPreferences preferences = context.getSharedPreferences(Constants.APP_PREFERENCES, 0);
        return preferences.getString(key, "");
    }

    /**
     * Each call makes a new SecureRandom and returns a fresh 64-byte (512-bit) array.
     */
    public static byte[] randomSeedBytes() {

        final byte[] bytes = new byte[64];
        final SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory values update at once, so a
     * getString call right after sees the new value.
     */
    public static void setStringPref(final Context context, final String key, final String value) {

        final SharedPreferences.Editor editor = context.getSharedPreferences(Constants.APP_PREFERENCES, 0).edit();
        editor.putString(key, value);
        editor.apply();
    }

}
