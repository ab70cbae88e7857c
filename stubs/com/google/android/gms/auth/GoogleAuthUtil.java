// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tokens by account name, filled when a sign-in result Intent carrying "account" and "token" is read
 * (Auth.GoogleSignInApi.getSignInResultFromIntent). An account without a token needs the user's consent: getToken throws
 * UserRecoverableAuthException whose Intent (action CONSENT, extra "account") a test answers with
 * "account" and "token".
 */
public final class GoogleAuthUtil {
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** The token is no longer handed out. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        tokens.values().remove(token);
    }

    public static String getToken(Context context, String account, String scope) throws GoogleAuthException, IOException {
        // Looks only at tokens recorded from sign-in results; Play services fetches the token
        // itself.
        String token = tokens.get(account);
        if (token == null) {
            throw new UserRecoverableAuthException("NeedPermission",
                    new Intent("com.google.android.gms.auth.CONSENT").putExtra("account", account).putExtra("scope", scope));
        }
        return token;
    }
}
