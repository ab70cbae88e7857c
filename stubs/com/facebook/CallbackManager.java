// Stand-in for the Facebook SDK (not served): only the members this app calls.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

/** Hands activity results to the callback registered for their request code. */
public final class CallbackManager {
    private final Map<Integer, FacebookCallback> callbacks = new HashMap<>();

    /**
     * In the Facebook SDK, CallbackManager is an interface with no public register; callbacks are
     * attached through LoginManager.registerCallback instead.
     */
    public void register(int requestCode, FacebookCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /** True when a callback was registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        LoginManager.onLoginResult(resultCode, data, callback);
        return true;
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
