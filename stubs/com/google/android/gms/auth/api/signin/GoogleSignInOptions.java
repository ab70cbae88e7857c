// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The scopes a sign-in asks for. */
public final class GoogleSignInOptions {
    public static final String b = "email";
    public static final GoogleSignInOptions d = new GoogleSignInOptions(new HashSet<>(Arrays.asList("openid", "profile")));

    private final Set<String> scopes;

    GoogleSignInOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    public static final class Builder {
        public final Set<String> a;

        public Builder(GoogleSignInOptions options) {
            this.a = new HashSet<>(options.scopes);
        }

        /** requestProfile */
        public Builder b() {
            a.add("profile");
            return this;
        }

        /** build */
        public GoogleSignInOptions c() {
            return new GoogleSignInOptions(new HashSet<>(a));
        }
    }
}
