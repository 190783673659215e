package ca.fenvomex.atlys.worker;

import android.content.Context;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What the Android host does around the app in these tests. */
public final class Host {

    /** WorkManager starts from its initializer provider, as at app launch (one per test app). */
    public static void startWorkManager() throws Exception {
        // Each test has a fresh application; WorkManager's process-wide instance goes with it.
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "ca.fenvomex.atlys.workmanager-init");
    }

    /** The Google sign-in screen's answer: an account holding the given OAuth scopes. */
    public static void signIn(Context context, String... scopes) throws Exception {
        StringBuilder granted = new StringBuilder();
        for (String scope : scopes) {
            granted.append(granted.length() == 0 ? "" : ",").append('"').append(scope).append('"');
        }
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"user@example.com\",\"expirationTime\":"
                + (System.currentTimeMillis() / 1000 + 3600) + ",\"obfuscatedIdentifier\":\"user1\",\"grantedScopes\":[" + granted + "]}");
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    private Host() {
    }
}
