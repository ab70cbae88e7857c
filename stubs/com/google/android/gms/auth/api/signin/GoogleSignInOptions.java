// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The scopes a sign-in asks for. */
public final class GoogleSignInOptions {
    public static final String EMAIL_SCOPE = "email";
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new HashSet<>(Arrays.asList("openid", "profile")));

    private final Set<String> scopes;

    GoogleSignInOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    public static final class Builder {
        public final Set<String> scopes;

        public Builder(GoogleSignInOptions options) {
            this.scopes = new HashSet<>(options.scopes);
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new HashSet<>(scopes));
        }
    }
}
