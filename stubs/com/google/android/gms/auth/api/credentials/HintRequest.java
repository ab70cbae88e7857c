// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {
    public final String[] c;
    public final CredentialPickerConfig d;

    public HintRequest(Builder builder, byte unused) {
        this.c = builder.c;
        this.d = builder.d;
    }

    public static final class Builder {
        /** e-mail address identifiers supported */
        public boolean a;
        /** phone number identifiers supported */
        public boolean b;
        /** account types */
        public String[] c;
        public CredentialPickerConfig d;
    }
}
