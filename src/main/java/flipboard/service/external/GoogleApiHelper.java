/*
 * Wraps a Play services GoogleApiClient set up for the Credentials, Google Sign-In and Plus APIs,
 * and holds the state the callback classes in this package share: request codes, the login and
 * credential listeners, a pending save listener, and the signed-in account with its access token.
 * The constructor builds the client; requestCredentialHint starts the account picker,
 * parseCredential turns an onActivityResult intent into a UserCredential, and clearAccount signs
 * out and drops the cached token. GoogleSignInRunnable fills signInAccount and accessToken, and
 * CredentialSaveCallback fills saveResultListener.
 */
package flipboard.service.external;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.LifecycleActivity;
import com.google.android.gms.plus.Plus;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.util.AccountHelper;

import java.io.IOException;

public class GoogleApiHelper {

    /**
     * The three fixed codes set in the constructor differ from each other, so onActivityResult can
     * tell the credential, save and hint results apart; loginRequestCode comes from the caller.
     */
    final int credentialRequestCode;
    final int hintRequestCode;
    final int saveRequestCode;
    final int loginRequestCode;
    final ExternalServiceLoginResultListener loginListener;
    final CredentialResultListener credentialListener;
    /**
     * Not final: CredentialSaveCallback sets it just before starting a save resolution.
     */
    CredentialSaveResultListener saveResultListener;
    /**
     * Written by GoogleSignInRunnable, which assigns it only on a successful result, so an earlier
     * account stays when a later result fails.
     */
    GoogleSignInAccount signInAccount;
    /**
     * Set from GoogleAuthUtil.getToken and reset to null by clearAccount.
     */
    String accessToken;

    GoogleApiClient apiClient;

    /**
     * Result contract of a saved-credential lookup, called by CredentialRequestCallback and
     * implemented by ForwardingCredentialCallback.
     */
    interface CredentialResultCallback {
        void onCredentialFound(AccountHelper.UserCredential credential);
        void onNoCredential();
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // 0 is ConnectionResult.SUCCESS
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    public GoogleApiHelper(FragmentActivity activity, int loginRequestCode, ExternalServiceLoginResultListener loginListener, CredentialResultListener credentialResultListener) {
        this.credentialRequestCode = 128;
        this.hintRequestCode = 130;
        this.saveRequestCode = 129;
        this.loginRequestCode = loginRequestCode;
        this.loginListener = loginListener;
        this.credentialListener = credentialResultListener;

        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.scopes.add(GoogleSignInOptions.EMAIL_SCOPE);
        GoogleSignInOptions gso = gsoBuilder.requestProfile().build();

        // The builder's fields are set directly: the client is bound to this activity through a
        // LifecycleActivity, with client id 0 and no connection-failure listener.
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(activity);
        LifecycleActivity lifecycleActivity = new LifecycleActivity(activity);
        Preconditions.checkArgument(true, "clientId must be non-negative");
        clientBuilder.clientId = 0;
        clientBuilder.connectionFailedListener = null;
        clientBuilder.lifecycleActivity = lifecycleActivity;
        apiClient = clientBuilder
                .addApi(Auth.CREDENTIALS_API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();
    }

    public interface CredentialResultListener {
        void onCredentialReceived(AccountHelper.UserCredential credential);

        void onCredentialError(AccountHelper.UserCredential credential);
    }

    /**
     * Signing out is skipped when the client isn't connected, but the token is still cleared from
     * GoogleAuthUtil's cache; accessToken is nulled even if clearing throws, so a second call does
     * nothing with the token.
     */
    final void clearAccount(Context context) {
        if (apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient);
        }
        if (accessToken != null) {
            try {
                GoogleAuthUtil.clearToken(context, accessToken);
            } catch (GoogleAuthException | IOException e) {
                e.printStackTrace();
            }
            accessToken = null;
        }
    }

    /**
     * Asks the user to pick a Google account through the credential hint picker dialog.
     * @return true if the request is taking place
     */
    final boolean requestCredentialHint(Activity activity, boolean showAddAccountButton, int hintRequestCode) {
        // Returns false without launching anything when there is no client or the first-launch
        // test hides sign-in hints.
        if (apiClient == null || FirstLaunchTest.shouldHideSignInHints()) {
            return false;
        } else {
            // The picker always has a cancel button, offers email identifiers and is limited to
            // the Google account type.
            HintRequest.Builder hintBuilder = new HintRequest.Builder();
            CredentialPickerConfig.Builder pickerBuilder = new CredentialPickerConfig.Builder();
            pickerBuilder.showAddAccountButton = showAddAccountButton;
            pickerBuilder.showCancelButton = true;
            hintBuilder.hintPickerConfig = Preconditions.checkNotNull(pickerBuilder.build());
            hintBuilder.emailAddressIdentifierSupported = true;
            hintBuilder.accountTypes = new String[]{"https://accounts.google.com"};
            if (hintBuilder.accountTypes == null) {
                hintBuilder.accountTypes = new String[0];
            }
            if (!hintBuilder.emailAddressIdentifierSupported && !hintBuilder.phoneNumberIdentifierSupported && hintBuilder.accountTypes.length == 0) {
                throw new IllegalStateException("At least one authentication method must be specified");
            }
            HintRequest hintRequest = new HintRequest(hintBuilder, (byte) 0);
            // The picker's outcome reaches the activity's onActivityResult under the
            // hintRequestCode argument, which may differ from the field of the same name.
            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
            boolean success = false;
            try {
                activity.startIntentSenderForResult(intent.getIntentSender(), hintRequestCode, null, 0, 0, 0);
                success = true;
            } catch (IntentSender.SendIntentException e) {
                // Do nothing.
            }
            return success;
        }
    }

    /**
     * Parses the result of the saved credential request.
     * @param data intent passed to the onActivityResult method
     * @return UserCredential instance or null if none is present
     */
    static AccountHelper.UserCredential parseCredential(Intent data) {
        // Stays null when the intent is null or lacks the Credential extra, so callers must handle
        // a null result.
        AccountHelper.UserCredential credential = null;
        if (data != null) {
            Credential cred = (Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            if (cred != null) {
                // Same mapping as CredentialRequestCallback: the first id token, or null when
                // there is none, is the fourth argument.
                String phoneNumber = cred.idTokens.isEmpty() ? null : cred.idTokens.get(0).idToken;
                credential = new AccountHelper.UserCredential(cred.id, cred.name, cred.password, phoneNumber, true);
            }
        }
        return credential;
    }

    public interface CredentialSaveResultListener {
        void onSaveComplete();
    }
}
