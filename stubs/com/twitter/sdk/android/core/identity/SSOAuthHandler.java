// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

/** Sign-in through the installed Twitter app. */
public class SSOAuthHandler extends AuthHandler {
    static final String PACKAGE = "com.twitter.android";

    public SSOAuthHandler(TwitterAuthConfig config, Callback<TwitterSession> callback, int requestCode) {
        super(config, callback, requestCode);
    }

    /** The Twitter app is installed. */
    public static boolean isAvailable(Context context) {
        try {
            // This only checks that the package is installed, while Twitter Kit also checks the
            // app's signing certificate.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    boolean authorize(Activity activity) {
        return start(activity, new Intent().setComponent(new ComponentName(PACKAGE, PACKAGE + ".SingleSignOnActivity")));
    }
}
