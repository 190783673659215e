/*
 * Stand-in for Realm (its native library is built for Android only and can't run on the JVM).
 * First piece: Realm.init. The rest of the store comes with the data-layer work.
 */
package io.realm;

import android.content.Context;

public class Realm {

    static Context applicationContext;

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
