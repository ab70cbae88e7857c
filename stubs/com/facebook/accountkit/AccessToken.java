// Stand-in for Facebook Account Kit (not served): only the members this app calls.
package com.facebook.accountkit;

public final class AccessToken {
    /** the token text */
    public final String d;

    public AccessToken(String token) {
        this.d = token;
    }
}
