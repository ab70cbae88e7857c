// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.concurrent.atomic.AtomicReference;

public class TwitterAuthClient {
    /** the authorization in progress */
    public final AuthState authState = new AuthState();
    /** the active session */
    public final AtomicReference<TwitterSession> sessionManager = new AtomicReference<>();
    public final TwitterAuthConfig authConfig = new TwitterAuthConfig();

    /** Makes a successful session the active one, then tells the callback. */
    public static class CallbackWrapper extends Callback<TwitterSession> {
        private final AtomicReference<TwitterSession> sessionManager;
        private final Callback<TwitterSession> callback;

        public CallbackWrapper(AtomicReference<TwitterSession> sessionManager, Callback<TwitterSession> callback) {
            this.sessionManager = sessionManager;
            this.callback = callback;
        }

        @Override
        public void success(Result<TwitterSession> result) {
            sessionManager.set(result.data);
            callback.success(result);
        }

        @Override
        public void failure(TwitterException exception) {
            callback.failure(exception);
        }
    }

    public static class AuthState {
        /** the handler whose authorization is in progress */
        public final AtomicReference<AuthHandler> authHandler = new AtomicReference<>();

        /** False when one is already in progress or the handler could not start. */
        public boolean beginAuthorize(Activity activity, AuthHandler handler) {
            // Twitter Kit returns the handler's result even when the handler cannot be recorded,
            // and it clears the handler in endAuthorize; this stub returns false in that case and
            // never clears the handler.
            return !isAuthorizeInProgress() && handler.authorize(activity) && authHandler.compareAndSet(null, handler);
        }

        public boolean isAuthorizeInProgress() {
            return authHandler.get() != null;
        }
    }
}
