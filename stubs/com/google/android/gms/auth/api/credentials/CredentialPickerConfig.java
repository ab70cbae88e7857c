// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.credentials;

public final class CredentialPickerConfig {
    public final boolean showAddAccountButton;

    CredentialPickerConfig(Builder builder) {
        this.showAddAccountButton = builder.b;
    }

    public static final class Builder {
        /** show the cancel button */
        public boolean a;
        /** show the add-account button */
        public boolean b;

        /** build */
        public CredentialPickerConfig a() {
            return new CredentialPickerConfig(this);
        }
    }
}
