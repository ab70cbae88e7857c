// Stand-in for Facebook Account Kit (not served): only the members this app calls.
package com.facebook.accountkit;

import android.content.Context;

/** Keeps the token of the last successful login until logOut. */
public final class AccountKit {
    static volatile AccessToken currentAccessToken;
    /** initialize: nothing to set up here. */
    public static void a(Context applicationContext) {
    }

    /** logOut */
    public static void c() {
        currentAccessToken = null;
    }

    /** getCurrentAccessToken */
    public static AccessToken e() {
        return currentAccessToken;
    }
}
