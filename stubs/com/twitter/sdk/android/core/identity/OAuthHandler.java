// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

/** Sign-in through the web authorization screen, an Intent with action OAUTH. */
public class OAuthHandler extends AuthHandler {
    public OAuthHandler(TwitterAuthConfig config, Callback<TwitterSession> callback, int requestCode) {
        super(config, callback, requestCode);
    }

    @Override
    boolean authorize(Activity activity) {
        // Twitter Kit instead starts its own OAuthActivity explicitly, with the auth config
        // attached.
        return start(activity, new Intent("com.twitter.sdk.android.core.identity.OAUTH"));
    }
}
