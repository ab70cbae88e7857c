// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    /** The account's e-mail address. */
    public final String e;

    public GoogleSignInAccount(String email) {
        this.e = email;
    }
}
