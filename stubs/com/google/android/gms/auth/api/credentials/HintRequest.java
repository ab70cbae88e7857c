// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {
    public final String[] accountTypes;
    public final CredentialPickerConfig hintPickerConfig;

    /**
     * Drops the builder's email and phone identifier flags, which Play services keeps.
     */
    public HintRequest(Builder builder, byte unused) {
        this.accountTypes = builder.accountTypes;
        this.hintPickerConfig = builder.hintPickerConfig;
    }

    public static final class Builder {
        public boolean emailAddressIdentifierSupported;
        public boolean phoneNumberIdentifierSupported;
        public String[] accountTypes;
        public CredentialPickerConfig hintPickerConfig;
    }
}
