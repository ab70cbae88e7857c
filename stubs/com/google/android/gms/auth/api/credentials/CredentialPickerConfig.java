// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.credentials;

public final class CredentialPickerConfig {
    public final boolean showAddAccountButton;

    CredentialPickerConfig(Builder builder) {
        // showCancelButton is not kept, unlike Play services' config.
        this.showAddAccountButton = builder.showAddAccountButton;
    }

    public static final class Builder {
        public boolean showCancelButton;
        public boolean showAddAccountButton;

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(this);
        }
    }
}
