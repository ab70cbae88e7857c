// Stand-in for Facebook Account Kit (not served): only the members this app calls.
package com.facebook.accountkit;

import android.content.Context;

/** Keeps the token of the last successful login until logOut. */
public final class AccountKit {
    static volatile AccessToken currentAccessToken;
    /** Nothing to set up here. */
    public static void initialize(Context applicationContext) {
    }

    public static void logOut() {
        currentAccessToken = null;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }
}
