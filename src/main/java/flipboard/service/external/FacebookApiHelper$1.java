package flipboard.service.external;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Reports the Facebook login outcome to the helper's listener. Anything short of a token is
 * reported as an error with no message.
 */
class FacebookApiHelper$1 implements FacebookCallback {
    final FacebookApiHelper helper;

    FacebookApiHelper$1(FacebookApiHelper facebookApiHelper) {
        helper = facebookApiHelper;
    }

    /**
     * Reports nothing to the listener.
     */
    @Override
    public final void a() {
    }

    @Override
    public final void a(Object obj) {
        String token;
        AccessToken accessToken;
        LoginResult loginResult = (LoginResult) obj;
        if (loginResult == null || (accessToken = loginResult.a) == null) {
            token = null;
        } else {
            token = accessToken.d;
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
    public final void b() {
        helper.listener.onLoginError(null);
    }
}
