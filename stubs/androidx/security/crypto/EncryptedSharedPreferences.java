/*
 * Stand-in for androidx.security:security-crypto's EncryptedSharedPreferences. The real class
 * needs the AndroidKeyStore, which the Robolectric host doesn't have; this one hands on to the
 * plain SharedPreferences file of the same name (no encryption).
 */
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

public final class EncryptedSharedPreferences {

    public enum PrefKeyEncryptionScheme { AES256_SIV }

    public enum PrefValueEncryptionScheme { AES256_GCM }

    private EncryptedSharedPreferences() {
    }

    /**
     * masterKeyAlias and both schemes are ignored, whereas the library uses them to encrypt keys
     * and values.
     */
    public static SharedPreferences create(String fileName, String masterKeyAlias, Context context,
                                           PrefKeyEncryptionScheme prefKeyEncryptionScheme,
                                           PrefValueEncryptionScheme prefValueEncryptionScheme) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
