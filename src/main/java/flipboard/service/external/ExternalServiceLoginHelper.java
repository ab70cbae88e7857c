/*
 * Coordinates sign-in through several external services for one FlipboardActivity. Callers first
 * run the setUp methods, each of which creates a per-service helper only when that service may be
 * used and reports whether it did. signIn then starts the chosen service's flow, mostly by
 * launching an activity for a result. Those results must be passed back through onActivityResult,
 * which offers them to whichever helpers exist in the order Facebook, Google, Account Kit,
 * Twitter, Samsung and stops at the first that claims the request code. Login outcomes go to the
 * shared ExternalServiceLoginResultListener, while Google credential requests and saves report to
 * their own listeners.
 */
package flipboard.service.external;

import android.app.Activity;
import android.content.Intent;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.identity.AuthHandler;
import com.twitter.sdk.android.core.identity.OAuthHandler;
import com.twitter.sdk.android.core.identity.SSOAuthHandler;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.scribe.DefaultScribeClient;
import com.twitter.sdk.android.core.internal.scribe.EventNamespace;
import com.twitter.sdk.android.core.internal.scribe.TwitterCoreScribeClientHolder;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.util.AccountHelper;
import flipboard.util.FirstLaunchHelper;

import io.fabric.sdk.android.Fabric;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ExternalServiceLoginHelper {
    /**
     * Hosts every flow started here, so its activity results must be forwarded to
     * onActivityResult.
     */
    public final FlipboardActivity activity;
    /**
     * When true, setUpFacebook refuses Facebook, so sign-up mode never offers it.
     */
    public final boolean signUpMode;
    public final ExternalServiceLoginResultListener resultListener;
    /**
     * No setUp method assigns this; callers must set it before signIn's facebookaccountkit case,
     * and onActivityResult skips Account Kit while it is null.
     */
    public AccountKitApiHelper accountKitHelper;
    /**
     * Also assigned only by callers; the samsung case of signIn dereferences it, and
     * onActivityResult skips Samsung while it is null.
     */
    public SamsungHelper samsungHelper;
    /**
     * These three stay null until their setUp method succeeds, and signIn dereferences them
     * without a check, so setUp must return true first.
     */
    private FacebookApiHelper facebookHelper;
    private GoogleApiHelper googleHelper;
    private TwitterApiHelper twitterHelper;
    private WeChatServiceManager weChatManager;

    public ExternalServiceLoginHelper(FlipboardActivity flipboardActivity, boolean isNewUser, ExternalServiceLoginResultListener resultListener) {
        this.activity = flipboardActivity;
        this.signUpMode = isNewUser;
        this.resultListener = resultListener;
    }

    /**
     * Needs external services enabled and Play Services available; on false googleHelper is left
     * untouched, so a helper from an earlier call stays in place.
     */
    public final boolean setUpGoogle(int requestCode, GoogleApiHelper.CredentialResultListener credentialResultListener) {
        boolean canUseGoogle = !FlipboardManager.externalServicesDisabled && GoogleApiHelper.isPlayServicesAvailable(this.activity);
        if (canUseGoogle) {
            this.googleHelper = new GoogleApiHelper(this.activity, requestCode, this.resultListener, credentialResultListener);
        }
        return canUseGoogle;
    }

    /**
     * Offered only to existing users (signUpMode false) and only while external services are
     * enabled.
     */
    public final boolean setUpFacebook() {
        boolean canUseFacebook = !this.signUpMode && !FlipboardManager.externalServicesDisabled;
        if (canUseFacebook) {
            this.facebookHelper = new FacebookApiHelper(this.resultListener);
        }
        return canUseFacebook;
    }

    public final boolean setUpTwitter() {
        boolean canUseTwitter = !FlipboardManager.externalServicesDisabled;
        if (canUseTwitter) {
            this.twitterHelper = new TwitterApiHelper(this.resultListener);
        }
        return canUseTwitter;
    }

    public final boolean setUpWeChat() {
        // The manager is cleared first, so WeChat sign-in is never offered.
        this.weChatManager = null;
        boolean canUseWeChat = this.weChatManager != null && this.weChatManager.isWeChatInstalled();
        if (canUseWeChat) {
            // The auth-code stream is bound to the activity's lifecycle and delivered on the main
            // thread before reaching WeChatLoginSubscriber.
            Observable observable = WeChatServiceManager.authCodeObservable().compose(BindTransformer.bindTo(this.activity)).observeOn(AndroidSchedulers.mainThread());
            observable.subscribe(new WeChatLoginSubscriber(this.weChatManager, this.resultListener));
        } else {
            this.weChatManager = null;
        }
        return canUseWeChat;
    }

    /**
     * Records the chosen method first, then starts that service's flow; the default case only
     * records it. Google, Facebook, Account Kit, Samsung and Twitter finish later when
     * onActivityResult receives the matching request code.
     */
    public final void signIn(AccountHelper.SignInMethod signInMethod, boolean hidden) {
        FirstLaunchHelper.onSignInMethodSelected(hidden, signInMethod);
        switch (signInMethod) {
            case google:
                GoogleApiHelper googleApiHelper = this.googleHelper;
                // The sign-in result returns under loginRequestCode, where onActivityResult
                // continues only on RESULT_OK.
                googleApiHelper.clearAccount(this.activity);
                this.activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiHelper.apiClient), googleApiHelper.loginRequestCode);
                return;
            case facebook:
                FacebookApiHelper facebookApiHelper = this.facebookHelper;
                // A new callback is registered on each sign-in; the login result reaches it once
                // onActivityResult forwards the activity result to callbackManager.
                FacebookLoginCallback facebookCallback = new FacebookLoginCallback(facebookApiHelper);
                LoginManager.getInstance().registerCallback(facebookApiHelper.callbackManager, facebookCallback);
                LoginManager.getInstance().logInWithReadPermissions(this.activity, facebookApiHelper.readPermissions);
                return;
            case twitter:
                TwitterApiHelper twitterApiHelper = this.twitterHelper;
                Activity twitterActivity = this.activity;
                TwitterAuthClient twitterAuthClient = twitterApiHelper.authClient;
                TwitterLoginCallback twitterCallback = new TwitterLoginCallback(twitterApiHelper, twitterActivity);
                // The callback is built before these checks: a null activity throws, and a
                // finishing one only logs and returns, so the callback is never called and the
                // listener hears nothing.
                if (twitterActivity == null) {
                    throw new IllegalArgumentException("Activity must not be null.");
                }
                if (twitterActivity.isFinishing()) {
                    Fabric.getLogger().e("Twitter", "Cannot authorize, activity is finishing.", null);
                    return;
                }
                // A login-page impression is logged only when a scribe client exists; skipping it
                // does not affect authorization.
                DefaultScribeClient scribeClient = TwitterCoreScribeClientHolder.getScribeClient();
                if (scribeClient != null) {
                    EventNamespace.Builder namespaceBuilder = new EventNamespace.Builder();
                    namespaceBuilder.client = "android";
                    namespaceBuilder.page = "login";
                    namespaceBuilder.section = "";
                    namespaceBuilder.component = "";
                    namespaceBuilder.element = "";
                    namespaceBuilder.action = "impression";
                    scribeClient.scribe(namespaceBuilder.builder());
                }
                // Both the SSO and OAuth handlers report through this one wrapper, so the callback
                // sees a single outcome whichever path runs.
                TwitterAuthClient.CallbackWrapper callbackWrapper = new TwitterAuthClient.CallbackWrapper(twitterAuthClient.sessionManager, twitterCallback);
                boolean ssoStarted;
                // SSO is tried first; if it is unavailable or beginAuthorize returns false, OAuth
                // is tried, and if that also fails the failure goes straight to the wrapper.
                // Example: with no SSO app available ssoStarted is false, so the OAuth branch
                // runs.
                if (SSOAuthHandler.isAvailable(twitterActivity)) {
                    Fabric.getLogger().d("Twitter", "Using SSO");
                    ssoStarted = twitterAuthClient.authState.beginAuthorize(twitterActivity, new SSOAuthHandler(twitterAuthClient.authConfig, callbackWrapper, TwitterAuthConfig.getRequestCode()));
                } else {
                    ssoStarted = false;
                }
                if (!ssoStarted) {
                    Fabric.getLogger().d("Twitter", "Using OAuth");
                    if (!twitterAuthClient.authState.beginAuthorize(twitterActivity, new OAuthHandler(twitterAuthClient.authConfig, callbackWrapper, TwitterAuthConfig.getRequestCode()))) {
                        callbackWrapper.failure(new TwitterAuthException("Authorize failed."));
                    }
                }
                return;
            case wechat:
                this.weChatManager.logout();
                return;
            case facebookaccountkit:
                AccountKitApiHelper accountKitApiHelper = this.accountKitHelper;
                // Ends any current Account Kit session before a new phone-number login starts.
                if (AccountKit.getCurrentAccessToken() != null) {
                    AccountKit.logOut();
                }
                // Phone login that returns an access token, which onActivityResult reads from the
                // result extra.
                AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
                AccountKitActivity.TitleType titleType = AccountKitActivity.TitleType.APP_NAME;
                if (titleType != null) {
                    configurationBuilder.titleType = titleType;
                }
                // Copies every builder field into the configuration, so the only settings changed
                // from the builder defaults are login type, response type and the APP_NAME title.
                AccountKitConfiguration configuration = new AccountKitConfiguration(configurationBuilder.loginType, configurationBuilder.responseType,
                        configurationBuilder.defaultCountryCode, configurationBuilder.initialEmail, configurationBuilder.initialPhoneNumber,
                        configurationBuilder.facebookNotificationsEnabled, configurationBuilder.readPhoneStateEnabled, configurationBuilder.receiveSMS,
                        configurationBuilder.smsBlacklist, configurationBuilder.smsWhitelist, configurationBuilder.theme, configurationBuilder.initialAuthState,
                        configurationBuilder.enableInitialSmsButton, configurationBuilder.titleType, (byte) 0);
                // The result returns under the Account Kit helper's request code; the transition
                // override gives the launch slide animations.
                this.activity.startActivityForResult(new Intent(this.activity, AccountKitActivity.class).putExtra("com.facebook.accountkit.sdk.ACCOUNT_KIT_ACTIVITY_CONFIGURATION", configuration), accountKitApiHelper.requestCode);
                this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                return;
            case samsung:
                SamsungHelper samsungApiHelper = this.samsungHelper;
                Activity samsungActivity = this.activity;
                // First of two Samsung steps: this screen's result comes back under
                // samsungLoginRequestCode, and onActivityResult then requests the access token.
                Intent disclaimerIntent = new Intent();
                disclaimerIntent.setClassName("com.osp.app.signin", "com.osp.app.signin.AccountView");
                disclaimerIntent.putExtra("client_id", "YOUR_SAMSUNG_CLIENT_ID");
                disclaimerIntent.putExtra("client_secret", "YOUR_SAMSUNG_CLIENT_SECRET");
                disclaimerIntent.putExtra("account_mode", "AGREE_TO_DISCLAIMER");
                disclaimerIntent.putExtra("OSP_VER", "OSP_02");
                samsungActivity.startActivityForResult(disclaimerIntent, samsungApiHelper.samsungLoginRequestCode);
                return;
            default:
                return;
        }
    }

    /**
     * Returns true whenever a Google helper exists, whatever the outcome; results arrive later
     * through the credential callback or onActivityResult. showPicker requests saved credentials,
     * otherwise a sign-in hint is requested.
     */
    public final boolean requestCredentials(boolean showPicker) {
        boolean hasGoogleHelper;
        if (this.googleHelper != null) {
            GoogleApiHelper googleApiHelper = this.googleHelper;
            if (showPicker) {
                int resolveRequestCode = googleApiHelper.credentialRequestCode;
                GoogleApiHelper.CredentialResultCallback callback = new ForwardingCredentialCallback(googleApiHelper, this.activity);
                // Without an API client, or when the first-launch test skips retrieval, the
                // callback reports no credential at once.
                if (googleApiHelper.apiClient == null || FirstLaunchTest.shouldSkipCredentialRetrieval()) {
                    callback.onNoCredential();
                } else {
                    CredentialRequest.Builder builder = new CredentialRequest.Builder();
                    // Password login is enabled, so the empty account-type list cannot trigger the
                    // exception below.
                    builder.passwordLoginSupported = true;
                    if (builder.accountTypes == null) {
                        builder.accountTypes = new String[0];
                    }
                    if (!builder.passwordLoginSupported && builder.accountTypes.length == 0) {
                        throw new IllegalStateException("At least one authentication method must be specified");
                    }
                    CredentialRequest request = new CredentialRequest(builder, (byte) 0);
                    // The callback is given credentialRequestCode, the code onActivityResult
                    // checks first in its Google branch.
                    Auth.CredentialsApi.request(googleApiHelper.apiClient, request).setResultCallback(new CredentialRequestCallback(googleApiHelper, callback, this.activity, resolveRequestCode));
                }
            } else if (!googleApiHelper.requestCredentialHint(this.activity, true, googleApiHelper.hintRequestCode)) {
                // A hint request that could not start is reported at once as an error with no
                // credential.
                googleApiHelper.credentialListener.onCredentialError(null);
            }
            hasGoogleHelper = true;
        } else {
            hasGoogleHelper = false;
        }
        return hasGoogleHelper;
    }

    /**
     * Each early exit still calls onSaveComplete, so the caller can go on without a save: no
     * helper, no credential, a missing or disconnected client, or the first-launch test skipping
     * retrieval.
     */
    public final void saveCredential(AccountHelper.UserCredential userCredential, GoogleApiHelper.CredentialSaveResultListener credentialSaveResultListener) {
        if (this.googleHelper == null || userCredential == null) {
            credentialSaveResultListener.onSaveComplete();
            return;
        }
        GoogleApiHelper googleApiHelper = this.googleHelper;
        String id = userCredential.id;
        String password = userCredential.password;
        if (googleApiHelper.apiClient == null || !googleApiHelper.apiClient.isConnected() || FirstLaunchTest.shouldSkipCredentialRetrieval()) {
            credentialSaveResultListener.onSaveComplete();
            return;
        }
        // Only id and password are set; the other builder fields pass into the Credential as they
        // are, and CredentialSaveCallback reports the outcome.
        Credential.Builder builder = new Credential.Builder(id);
        builder.password = password;
        Credential credential = new Credential(3, builder.id, builder.name, builder.profilePictureUri, builder.idTokens, builder.password,
                builder.accountType, builder.generatedPassword, builder.givenName);
        Auth.CredentialsApi.save(googleApiHelper.apiClient, credential).setResultCallback(new CredentialSaveCallback(googleApiHelper, credentialSaveResultListener, this.activity));
    }

    /**
     * Returns true when a helper claimed requestCode. Facebook's callback manager is asked first
     * and returns at once if it consumes the result; each later service is checked only while
     * handled is still false.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (this.facebookHelper != null && this.facebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (this.googleHelper != null) {
            GoogleApiHelper googleApiHelper = this.googleHelper;
            // Any of the four Google codes marks the result handled, even when resultCode is not
            // OK.
            if (requestCode == googleApiHelper.credentialRequestCode) {
                // Any result other than RESULT_OK, or an unparseable credential, is
                // reported as an error with no credential.
                if (resultCode == Activity.RESULT_OK) {
                    AccountHelper.UserCredential parseCredential = GoogleApiHelper.parseCredential(data);
                    if (parseCredential != null) {
                        parseCredential.fromSavedCredential = true;
                        googleApiHelper.credentialListener.onCredentialReceived(parseCredential);
                    } else {
                        googleApiHelper.credentialListener.onCredentialError(null);
                    }
                } else {
                    googleApiHelper.credentialListener.onCredentialError(null);
                }
                handled = true;
            } else if (requestCode == googleApiHelper.hintRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    googleApiHelper.credentialListener.onCredentialError(GoogleApiHelper.parseCredential(data));
                } else {
                    googleApiHelper.credentialListener.onCredentialError(null);
                }
                handled = true;
            } else if (requestCode == googleApiHelper.saveRequestCode) {
                // The save listener is notified once and cleared, so a repeated save result does
                // not notify it again.
                if (googleApiHelper.saveResultListener != null) {
                    googleApiHelper.saveResultListener.onSaveComplete();
                    googleApiHelper.saveResultListener = null;
                }
                handled = true;
            } else if (requestCode == googleApiHelper.loginRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    // Only a successful sign-in continues; a cancelled one is consumed with no
                    // listener call.
                    FlipboardManager.runWithInstance(new GoogleSignInRunnable(googleApiHelper, data, this.activity));
                }
                handled = true;
            }
        }
        if (!handled && this.accountKitHelper != null) {
            AccountKitApiHelper accountKitApiHelper = this.accountKitHelper;
            if (requestCode == accountKitApiHelper.requestCode) {
                // The token is null when data or the result is missing, the result carries an
                // error, or the user cancelled, and each such case ends in onLoginError(null).
                // Example: a cancelled result gives token null and an error report.
                AccountKitLoginResult accountKitLoginResult = data != null ? (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result") : null;
                AccessToken accessToken = (accountKitLoginResult == null || accountKitLoginResult.getError() != null || accountKitLoginResult.wasCancelled()) ? null : accountKitLoginResult.getAccessToken();
                String token = accessToken != null ? accessToken.token : null;
                if (token != null) {
                    // The service name matches the signIn case name, and the extra value is null.
                    accountKitApiHelper.listener.onLoginSuccess("facebookaccountkit", token, null);
                } else {
                    accountKitApiHelper.listener.onLoginError(null);
                }
                handled = true;
            }
        }
        if (!handled && this.twitterHelper != null) {
            TwitterApiHelper twitterApiHelper = this.twitterHelper;
            // The same TwitterAuthConfig request code is used when signIn starts SSO or OAuth.
            if (TwitterAuthConfig.getRequestCode() == requestCode) {
                handled = true;
            }
            if (handled) {
                TwitterAuthClient twitterAuthClient = twitterApiHelper.authClient;
                Fabric.getLogger().d("Twitter", "onActivityResult called with " + requestCode + " " + resultCode);
                // A matching code with no authorization in progress is only logged, yet still
                // counts as handled.
                if (!twitterAuthClient.authState.isAuthorizeInProgress()) {
                    Fabric.getLogger().e("Twitter", "Authorize not in progress", null);
                } else {
                    AuthHandler authHandler = twitterAuthClient.authState.authHandler.get();
                    // The stored handler is cleared only when it consumed the result.
                    if (authHandler != null && authHandler.handleOnActivityResult(requestCode, resultCode, data)) {
                        twitterAuthClient.authState.authHandler.set(null);
                    }
                }
            }
        }
        if (!handled && this.samsungHelper != null) {
            SamsungHelper samsungApiHelper = this.samsungHelper;
            Activity samsungActivity = this.activity;
            if (requestCode == samsungApiHelper.samsungLoginRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    // The disclaimer must return both OK and agreed; a refusal and a failed result
                    // report different error strings.
                    if (data != null && data.getBooleanExtra("is_agree_to_disclaimer", false)) {
                        String[] additionalFields = {"api_server_url", "auth_server_url", "login_id", "login_id_type"};
                        Intent tokenIntent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
                        tokenIntent.putExtra("client_id", "YOUR_SAMSUNG_CLIENT_ID");
                        tokenIntent.putExtra("client_secret", "YOUR_SAMSUNG_CLIENT_SECRET");
                        tokenIntent.putExtra("additional", additionalFields);
                        // The token request is started under samsungLogoutRequestCode, so its
                        // result arrives in the next branch.
                        samsungActivity.startActivityForResult(tokenIntent, samsungApiHelper.samsungLogoutRequestCode);
                    } else {
                        samsungApiHelper.loginListener.onLoginError(samsungActivity.getString(R.string.samsung_disclaimer_not_agreed));
                    }
                } else {
                    samsungApiHelper.loginListener.onLoginError(samsungActivity.getString(R.string.samsung_disclaimer_failed));
                }
                handled = true;
            } else if (requestCode == samsungApiHelper.samsungLogoutRequestCode) {
                // A non-OK token result is consumed with no listener call; an OK result without
                // access_token reports an error.
                if (resultCode == Activity.RESULT_OK) {
                    String samsungToken = data != null ? data.getStringExtra("access_token") : null;
                    if (samsungToken != null) {
                        // The third argument comes from SamsungHelper.getApiServerUrl on the same
                        // result data.
                        samsungApiHelper.loginListener.onLoginSuccess("samsung", samsungToken, SamsungHelper.getApiServerUrl(data));
                    } else {
                        samsungApiHelper.loginListener.onLoginError(null);
                    }
                }
                handled = true;
            }
        }
        return handled;
    }
}
