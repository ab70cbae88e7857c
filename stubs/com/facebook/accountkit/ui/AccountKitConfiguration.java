// Stand-in for Facebook Account Kit (not served): only the members this app calls.
package com.facebook.accountkit.ui;

import java.io.Serializable;

/** How the login screen is set up; the builder's other settings keep their defaults here. */
public final class AccountKitConfiguration implements Serializable {
    /**
     * Every argument is dropped, so the configuration keeps no settings, unlike Account Kit's,
     * which carries them to the login screen.
     */
    public AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType, String defaultCountryCode,
                                   String initialEmail, String initialPhoneNumber, boolean facebookNotificationsEnabled,
                                   boolean readPhoneStateEnabled, boolean receiveSMS, String[] smsBlacklist, String[] smsWhitelist,
                                   int theme, String initialAuthState, boolean enableInitialSmsButton,
                                   AccountKitActivity.TitleType titleType, byte unused) {
    }

    public static final class AccountKitConfigurationBuilder {
        public LoginType loginType;
        public AccountKitActivity.ResponseType responseType;
        public String defaultCountryCode, initialEmail, initialPhoneNumber;
        public boolean facebookNotificationsEnabled, readPhoneStateEnabled, receiveSMS;
        public String[] smsBlacklist, smsWhitelist;
        public int theme;
        public String initialAuthState;
        public boolean enableInitialSmsButton;
        public AccountKitActivity.TitleType titleType;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }
    }
}
