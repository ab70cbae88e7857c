// Stand-in for Facebook Account Kit (not served): only the members this app calls.
package com.facebook.accountkit.ui;

import android.app.Activity;

/**
 * The login screen, started with an AccountKitConfiguration under the extra
 * "com.facebook.accountkit.sdk.ACCOUNT_KIT_ACTIVITY_CONFIGURATION"; its result carries an
 * AccountKitLoginResult under "account_kit_log_in_result".
 */
public class AccountKitActivity extends Activity {
    /**
     * Only TOKEN exists here; Account Kit also offers CODE.
     */
    public enum ResponseType {
        TOKEN
    }

    public enum TitleType {
        APP_NAME
    }
}
