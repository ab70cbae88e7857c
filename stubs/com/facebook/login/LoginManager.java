// Stand-in for the Facebook SDK (not served): only the members this app calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Login starts an Intent with action LOGIN (extra "permissions") for request code 64206. The result
 * Intent carries "token" on success or "error"; a cancelled result reports a cancel.
 */
public final class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback);
    }

    public void logInWithReadPermissions(Activity activity, List<String> permissions) {
        // Starts a bare action Intent; the Facebook SDK instead opens its own login activity or
        // the Facebook app.
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @SuppressWarnings("unchecked")
    public static void onLoginResult(int resultCode, Intent data, FacebookCallback callback) {
        String token = data != null ? data.getStringExtra("token") : null;
        if (data != null && data.getStringExtra("error") != null) {
            callback.onError();
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError();
        }
    }
}
