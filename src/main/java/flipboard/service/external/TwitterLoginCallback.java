/*
 * Turns a Twitter login callback into a success or error call on the helper's shared login
 * listener.
 */
package flipboard.service.external;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import flipboard.app.R;

class TwitterLoginCallback extends Callback<TwitterSession> {
    final TwitterApiHelper helper;
    final Activity activity;

    TwitterLoginCallback(TwitterApiHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void success(Result<TwitterSession> result) {
        TwitterSession session = result.data;
        TwitterAuthToken authToken = session.authToken;

        // The resource format receives the token, secret, user id and user name in that order, so
        // its placeholders must follow this order.
        String token = String.format(activity.getString(R.string.connect_token_twitter_format),
                authToken.token,
                authToken.secret,
                session.userId,
                session.userName);
        helper.loginListener.onLoginSuccess("twitter", token, null);
    }

    @Override
    public final void failure(TwitterException e) {
        // The TwitterException is dropped; the listener only learns that login failed.
        helper.loginListener.onLoginError(null);
    }
}
