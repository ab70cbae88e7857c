// Stand-in for Facebook Account Kit (not served): only the members this app calls.
package com.facebook.accountkit;

public final class AccessToken {
    public final String token;

    public AccessToken(String token) {
        this.token = token;
    }
}
