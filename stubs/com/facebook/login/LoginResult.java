// Stand-in for the Facebook SDK (not served): only the members this app calls.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds only the token; the SDK's LoginResult also carries the granted and denied permissions.
 */
public final class LoginResult {
    public final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
