// Stand-in for the Facebook SDK (not served): only the members this app calls.
package com.facebook;

/**
 * Unlike the Facebook SDK class, which exposes the token through getToken(), this stub keeps it in
 * a public field.
 */
public final class AccessToken {
    public final String token;

    public AccessToken(String token) {
        this.token = token;
    }
}
