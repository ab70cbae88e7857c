// Stand-in for Facebook Account Kit (not served): only the members this app calls.
package com.facebook.accountkit.ui;

import java.io.Serializable;

/** How the login screen is set up; the builder's other settings (c..m) keep their defaults here. */
public final class AccountKitConfiguration implements Serializable {
    public AccountKitConfiguration(LoginType a, AccountKitActivity.ResponseType b, String c, String d, String e, boolean f, boolean g,
                                   boolean h, String[] i, String[] j, int k, String l, boolean m, AccountKitActivity.TitleType n, byte unused) {
    }

    public static final class AccountKitConfigurationBuilder {
        public LoginType a;
        public AccountKitActivity.ResponseType b;
        /** default country code, initial e-mail, initial phone number */
        public String c, d, e;
        /** facebook notifications, read phone state, receive SMS */
        public boolean f, g, h;
        /** SMS blacklist and whitelist */
        public String[] i, j;
        /** theme */
        public int k;
        /** initial auth state */
        public String l;
        public boolean m;
        public AccountKitActivity.TitleType n;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.a = loginType;
            this.b = responseType;
        }
    }
}
