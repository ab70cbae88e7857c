// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    public final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }
}
