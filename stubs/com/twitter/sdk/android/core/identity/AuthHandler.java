// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Starts one authorization Intent and reads its result: on RESULT_OK the extras "token", "secret",
 * "user_id" (long) and "account" (screen name) make the session; an "error" extra, a missing token
 * or any other result code is a failure.
 */
public abstract class AuthHandler {
    final Callback<TwitterSession> callback;
    final int requestCode;

    /**
     * The config argument is dropped in this stub, while Twitter Kit's AuthHandler keeps it and
     * returns it from getAuthConfig, which its handlers use to build their Intents.
     */
    AuthHandler(TwitterAuthConfig config, Callback<TwitterSession> callback, int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;
    }

    /** True when the Intent was started. */
    abstract boolean authorize(Activity activity);

    /** True when the result was this handler's. */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        String token = data != null ? data.getStringExtra("token") : null;
        if (resultCode == Activity.RESULT_OK && token != null && data.getStringExtra("error") == null) {
            TwitterAuthToken authToken = new TwitterAuthToken(token, data.getStringExtra("secret"));
            callback.success(new Result<>(new TwitterSession(authToken, data.getLongExtra("user_id", 0), data.getStringExtra("account"))));
        } else {
            callback.failure(new TwitterAuthException(data != null && data.getStringExtra("error") != null
                    ? data.getStringExtra("error") : "Authorize failed."));
        }
        return true;
    }

    boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }
}
