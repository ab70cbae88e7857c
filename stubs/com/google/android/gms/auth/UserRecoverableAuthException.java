// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth;

import android.content.Intent;

/** The user must act (grant access) through the Intent getIntent() before a token can be had. */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return new Intent(intent);
    }
}
