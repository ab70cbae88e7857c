// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.credentials;

public final class IdToken {
    /** The token's text (this app keeps a phone number there). */
    public final String idToken;

    /**
     * No account type, unlike Play services' IdToken.
     */
    public IdToken(String idToken) {
        this.idToken = idToken;
    }
}
