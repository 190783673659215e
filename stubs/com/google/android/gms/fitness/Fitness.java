/*
 * Stand-in for Google Fit's Fitness entry point (play-services-fitness, not served): hands out the
 * history client for a signed-in account.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        if (account == null) {
            throw new NullPointerException("GoogleSignInAccount must not be null");
        }
        return new HistoryClient(context, account);
    }
}
