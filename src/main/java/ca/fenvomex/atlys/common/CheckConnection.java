/*
 * Answers its one question by walking every network the system knows and looking only at connected
 * ones.
 */
package ca.fenvomex.atlys.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Tells how the device is connected, for work that may be limited to Wi-Fi.
 */
public class CheckConnection {

    /**
     * True when mobile data is the only connection: some mobile network is connected and no
     * other (Wi-Fi, ethernet, ...) is.
     */
    public static boolean isOnlyMobileConn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobile = false;
        // Example: with Wi-Fi and mobile both connected the result is false as soon as Wi-Fi is
        // reached, whatever the order.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkInfo info = connectivityManager.getNetworkInfo(network);
            if (info == null || !info.isConnected()) {
                continue;
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return false;
            }
            mobile = true;
        }
        // With no connected network at all this is false, so being offline is not reported as
        // mobile-only.
        return mobile;
    }
}
