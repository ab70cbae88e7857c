// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.concurrent.atomic.AtomicReference;

/** Fields: a the authorization in progress, b the active session, c the app's auth config. */
public class TwitterAuthClient {
    public final AuthState a = new AuthState();
    public final AtomicReference<TwitterSession> b = new AtomicReference<>();
    public final TwitterAuthConfig c = new TwitterAuthConfig();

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
            sessionManager.set(result.a);
            callback.success(result);
        }

        @Override
        public void failure(TwitterException exception) {
            callback.failure(exception);
        }

        /** failure */
        public void a(TwitterException exception) {
            failure(exception);
        }
    }

    public static class AuthState {
        /** the handler whose authorization is in progress */
        public final AtomicReference<AuthHandler> a = new AtomicReference<>();

        /** beginAuthorize: false when one is already in progress or the handler could not start. */
        public boolean a(Activity activity, AuthHandler handler) {
            return !a() && handler.a(activity) && a.compareAndSet(null, handler);
        }

        /** isAuthorizeInProgress */
        public boolean a() {
            return a.get() != null;
        }
    }
}
