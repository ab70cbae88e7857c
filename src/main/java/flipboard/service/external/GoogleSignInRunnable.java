/*
 * Finishes a Google sign-in off the main thread. It reads the sign-in result from the
 * activity-result intent, fetches an OAuth token for the account's email with a blocking
 * GoogleAuthUtil call, and posts success or failure to the helper's login listener on the UI
 * thread. After reporting, it clears the account so the token isn't kept.
 */
package flipboard.service.external;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.io.IOException;

class GoogleSignInRunnable implements Runnable {
    final GoogleApiHelper helper;
    final Intent intent;
    final Activity activity;

    GoogleSignInRunnable(GoogleApiHelper helper, Intent intent, Activity activity) {
        this.helper = helper;
        this.intent = intent;
        this.activity = activity;
    }

    /**
     * Fetches the access token on a background thread.
     */
    @Override
    public void run() {
        GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
        // Only a successful result replaces the stored account; otherwise an account from an
        // earlier run is used.
        if (signInResult != null && signInResult.status.isSuccess()) {
            helper.signInAccount = signInResult.account;
        }

        // With no account, or when its email is null, nothing is reported and neither listener method
        // runs.
        if (helper.signInAccount != null && helper.signInAccount.email != null) {
            try {
                String scope = "oauth2:https://www.googleapis.com/auth/userinfo.profile" +
                        " https://www.googleapis.com/auth/plus.profile.emails.read" +
                        " https://www.googleapis.com/auth/plus.me" +
                        " https://www.googleapis.com/auth/userinfo.email";
                helper.accessToken = GoogleAuthUtil.getToken(activity,
                        helper.signInAccount.email, scope);
                // Copied into a final local because the posted Runnable may run only after
                // clearAccount below has nulled helper.accessToken.
                final String token = helper.accessToken;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (token != null) {
                            helper.loginListener.onLoginSuccess("googleplus", token, null);
                        } else {
                            helper.loginListener.onLoginError(null);
                        }
                    }
                });
                helper.clearAccount(activity);
            } catch (UserRecoverableAuthException uae) {
                // A consent screen is launched under loginRequestCode; no listener call is made
                // and the stored account is kept for the next run.
                activity.startActivityForResult(uae.getIntent(), helper.loginRequestCode);
            } catch (IOException | GoogleAuthException e) {
                e.printStackTrace();
                // Any other token failure is reported as a login error on the UI thread, and the
                // account is then cleared.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        helper.loginListener.onLoginError(null);
                    }
                });
                helper.clearAccount(activity);
            }
        }
    }
}
