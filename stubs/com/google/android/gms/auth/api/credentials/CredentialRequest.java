// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.credentials;

public final class CredentialRequest {
    public final boolean passwordLoginSupported;
    public final String[] accountTypes;

    /**
     * Accepts a request allowing no login method; Play services throws then.
     */
    public CredentialRequest(Builder builder, byte unused) {
        this.passwordLoginSupported = builder.passwordLoginSupported;
        this.accountTypes = builder.accountTypes;
    }

    public static final class Builder {
        public boolean passwordLoginSupported;
        public String[] accountTypes;
    }
}
