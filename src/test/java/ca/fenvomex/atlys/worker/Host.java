/*
 * Test helpers that stand in for the Android host around the app. They reset process-wide library
 * statics and start WorkManager through its initializer provider, record a Google sign-in, poll
 * conditions while pumping the main looper, and intercept System.exit. startWorkManager has to run
 * at the start of each test, before anything gets a WorkManager instance or a signed-in account,
 * or the statics still point at the previous test's application.
 */
package ca.fenvomex.atlys.worker;

import android.content.Context;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.internal.zzp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What the Android host does around the app in these tests. */
public final class Host {

    /**
     * A fresh app process: WorkManager starts from its initializer provider, as at app launch, and
     * nobody is signed in to Google (each test has a new application; the libraries' process-wide
     * instances go with the old one).
     */
    public static void startWorkManager() throws Exception {
        // Both WorkManagerImpl statics are cleared, so getInstance cannot return an instance bound
        // to an earlier application.
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(zzp.class, "zzbn");
        clear(Storage.class, "zaak");
        // Robolectric creates the provider and calls its onCreate, which initializes WorkManager
        // with the current application.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "ca.fenvomex.atlys.workmanager-init");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the class has no field of that name,
        // which makes the test setup fail.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The Google sign-in screen's answer: an account holding the given OAuth scopes, recorded the
     * way play-services-auth records a finished sign-in.
     */
    public static void signIn(Context context, String... scopes) throws Exception {
        StringBuilder granted = new StringBuilder();
        for (String scope : scopes) {
            // Builds the body of a JSON array: scopes a and b give "a","b", and no scopes give an
            // empty array.
            granted.append(granted.length() == 0 ? "" : ",").append('"').append(scope).append('"');
        }
        // expirationTime is in seconds, one hour after now.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"user@example.com\",\"expirationTime\":"
                + (System.currentTimeMillis() / 1000 + 3600) + ",\"obfuscatedIdentifier\":\"user1\",\"grantedScopes\":[" + granted + "]}");
        zzp.zzd(context).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition after each idle, so it returns as soon as the condition holds. It
        // waits at most 1500 rounds of 20 ms, about 30 s.
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    private Host() {
    }

    /** Something the test does that may end the app's process. */
    public interface Action {
        void run() throws Exception;
    }

    /**
     * Runs the action with System.exit held back, as the host ends the process: returns the exit
     * status the app asked for, or -1 when it asked for none.
     */
    @SuppressWarnings("removal")
    public static int holdingExit(Action action) throws Exception {
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, which also lets the previous manager be restored in
        // finally. checkExit records the code and then throws, so the JVM keeps running. The
        // status is returned only if that SecurityException is caught inside the action. Otherwise
        // the exception propagates out of holdingExit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
