/*
 * Passes the Facebook SDK login result to FacebookApiHelper's listener. A token goes to
 * onLoginSuccess under the service name "facebook". A missing result, a missing token or an SDK
 * error goes to onLoginError with a null message.
 */
package flipboard.service.external;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Reports the Facebook login outcome to the helper's listener. Anything short of a token is
 * reported as an error with no message.
 */
class FacebookLoginCallback implements FacebookCallback {
    final FacebookApiHelper helper;

    FacebookLoginCallback(FacebookApiHelper facebookApiHelper) {
        helper = facebookApiHelper;
    }

    /**
     * Reports nothing to the listener.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onSuccess(Object obj) {
        String token;
        AccessToken accessToken;
        LoginResult loginResult = (LoginResult) obj;
        // A null result and a null token both leave token null, and that is then reported as an
        // error, not a success.
        if (loginResult == null || (accessToken = loginResult.accessToken) == null) {
            token = null;
        } else {
            token = accessToken.token;
        }
        if (token != null) {
            helper.listener.onLoginSuccess("facebook", token, null);
        } else {
            helper.listener.onLoginError(null);
        }
    }

    /**
     * Reported as an error with no message.
     */
    @Override
    public final void onError() {
        helper.listener.onLoginError(null);
    }
}
