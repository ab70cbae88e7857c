// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.credentials;

public final class CredentialRequest {
    /** password credentials wanted */
    public final boolean a;
    /** account types wanted */
    public final String[] b;

    public CredentialRequest(Builder builder, byte unused) {
        this.a = builder.a;
        this.b = builder.b;
    }

    public static final class Builder {
        public boolean a;
        public String[] b;
    }
}
