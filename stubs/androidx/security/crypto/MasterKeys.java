/*
 * Stand-in for androidx.security:security-crypto's MasterKeys. The real class keeps its key in
 * the AndroidKeyStore, which the Robolectric host doesn't have; here the alias is returned as is.
 */
package androidx.security.crypto;

import android.security.keystore.KeyGenParameterSpec;

public final class MasterKeys {

    /**
     * Null here, while the library's constant is a KeyGenParameterSpec for a 256-bit AES-GCM key.
     */
    public static final KeyGenParameterSpec AES256_GCM_SPEC = null;

    private MasterKeys() {
    }

    public static String getOrCreate(KeyGenParameterSpec keyGenParameterSpec) {
        return "_androidx_security_master_key_";
    }
}
