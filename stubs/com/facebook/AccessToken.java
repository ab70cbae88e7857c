// Stand-in for the Facebook SDK (not served): only the members this app calls.
package com.facebook;

public final class AccessToken {
    /** the token text */
    public final String d;

    public AccessToken(String token) {
        this.d = token;
    }
}
