/*
 * Robolectric tests that drive AccountSelectionActivity through each external sign-in button:
 * Google, saved credentials, Facebook, Twitter, phone and Samsung. Each test plays the outside
 * app's part by feeding results back to the activity. press clicks a button and takes the
 * activity-for-result it started, answer hands that request its result, and awaitLaunchOrResult
 * waits until the activity either starts LaunchActivity or finishes. A FlapServer comes from the
 * helpers shared with AccountSelectionActivityTest before each test and is stopped after it.
 * FlipboardManager.instance.user shows which account ended up signed in.
 */
package flipboard.service.external;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import flipboard.activities.AccountSelectionActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.flapserver.FlapServer;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;

import static android.app.Activity.*;
import static flipboard.activities.AccountSelectionActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalServiceLoginHelperTest {
    /**
     * Extra name under which the picker results in savedCredentialsSignInOrFillTheForm carry the
     * chosen Credential.
     */
    static final String KEY = "com.google.android.gms.credentials.Credential";
    FlapServer server;

    @Before
    public void setUp() throws Exception {
        server = reset();
    }

    @After
    public void tearDown() {
        stop(server);
    }

    /**
     * getNextStartedActivityForResult removes the request from the shadow's queue and gives null
     * when the click started nothing, so a second call never sees the same request.
     */
    static ShadowActivity.IntentForResult press(Activity a, int button) {
        click(a.findViewById(button));
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * receiveResult finds the pending request by its Intent, so request must be one this same
     * activity started; idle() runs afterwards so the result handler's follow-up work can happen
     * before the caller checks state.
     */
    static void answer(Activity a, ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(a).receiveResult(request.intent, resultCode, data);
        idle();
    }

    /**
     * Gives "launch" or "result <code>", and await keeps polling until one is set.
     */
    static String awaitLaunchOrResult(Activity a) {
        // One-element array, because the lambda cannot assign a local variable.
        String[] end = {null};
        await(() -> {
            // Drains every started Intent on each poll, so a LaunchActivity start is seen even
            // when other activities were started after it.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                // filterEquals ignores extras, so any Intent aimed at LaunchActivity matches; once
                // "launch" is found, later non-matching Intents keep it.
                end[0] = new Intent(a, LaunchActivity.class).filterEquals(i) ? "launch" : end[0];
            }
            // A finishing activity wins over a launch: with RESULT_OK (-1) this yields "result
            // -1", as the Facebook, Twitter and Samsung tests expect.
            return (end[0] = a.isFinishing() ? "result " + shadowOf(a).getResultCode() : end[0]) != null;
        });
        return end[0];
    }

    static Credential cred(String id, String name, String password) {
        // Only id, name and password vary; the other arguments are fixed at 1 or null.
        return new Credential(1, id, name, null, null, password, null, null, null);
    }

    // Google: sign-in Intent, consent, token off the UI thread, service sign-in as the bound account.
    @Test
    public void googleSignsInAsTheBoundAccount() {
        AccountSelectionActivity a = start(true, false);
        ShadowActivity.IntentForResult signIn = press(a, R.id.google_sso_button);
        assertEquals("com.google.android.gms.auth.SIGN_IN", signIn.intent.getAction());
        // The sign-in answer names only the account; the token comes from the consent step, which
        // the activity starts on its own.
        answer(a, signIn, RESULT_OK, new Intent().putExtra("account", "grace@example.com"));
        // peek leaves the consent request queued, so the next line can still take it.
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.CONSENT", consent.intent.getAction());
        answer(a, consent, RESULT_OK, new Intent().putExtra("account", "grace@example.com").putExtra("token", "grace-google-token"));
        assertEquals("launch", awaitLaunchOrResult(a));
        // The same uid that AccountHelperTest gets for this Google token.
        assertEquals("1002", FlipboardManager.instance.user.uid);
        assertFalse(GoogleAuthUtil.tokens.containsValue("grace-google-token"));
    }

    // Saved credentials: one signs in; several need the picker resolution; none offers the hint picker.
    @Test
    public void savedCredentialsSignInOrFillTheForm() {
        // Exactly one saved credential, so the email button signs in directly with no picker.
        Auth.CredentialsApi.save(null, cred("ada", "Ada", "engine42"));
        AccountSelectionActivity a = start(true, false);
        click(a.findViewById(R.id.email_button));
        assertEquals("launch", awaitLaunchOrResult(a));
        assertEquals("1001", FlipboardManager.instance.user.uid);
        // The first save is kept, so now two credentials exist and the click must ask for a picker
        // resolution under request code 128.
        Auth.CredentialsApi.save(null, cred("grace", "Grace", "cobol59"));
        a = start(true, false);
        click(a.findViewById(R.id.email_button));
        assertEquals(128, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // The test plays the picker, returning the chosen credential under KEY with the same
        // request code 128.
        shadowOf(a).callOnActivityResult(128, RESULT_OK, new Intent().putExtra(KEY, cred("grace", "Grace", "cobol59")));
        assertEquals("launch", awaitLaunchOrResult(a));
        assertEquals("1002", FlipboardManager.instance.user.uid);
        // With nothing saved, the click offers the hint picker under request code 130.
        Auth.CredentialsApi.saved.clear();
        a = start(false, false);
        click(a.findViewById(R.id.email_button));
        assertEquals(130, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // A hint has no password, so it only fills the email and name fields instead of signing
        // in.
        shadowOf(a).callOnActivityResult(130, RESULT_OK, new Intent().putExtra(KEY, cred("lin@example.com", "Lin", null)));
        assertEquals("lin@example.com", ((EditText) a.findViewById(R.id.username_or_email)).getText().toString());
        assertEquals("Lin", ((EditText) a.findViewById(R.id.full_name)).getText().toString());
        // A cancelled 128 result with null data must leave the full name field empty.
        shadowOf(a).callOnActivityResult(128, RESULT_CANCELED, null);
        assertEquals("", ((EditText) a.findViewById(R.id.full_name)).getText().toString());
    }

    // Facebook: an error reaches onLoginError; a token creates an account.
    @Test
    public void facebookCreatesAnAccount() {
        AccountSelectionActivity a = start(false, false);
        ShadowActivity.IntentForResult login = press(a, R.id.facebook_sso_button);
        assertEquals(64206, login.requestCode);
        // An error extra counts as failure even under RESULT_OK.
        answer(a, login, RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals(a.getString(R.string.login_fail_message), awaitMessage());
        // A fresh press starts a new request; token "fb-7" makes a new account, so the activity
        // finishes with RESULT_OK.
        answer(a, press(a, R.id.facebook_sso_button), RESULT_OK, new Intent().putExtra("token", "fb-7"));
        assertEquals("result -1", awaitLaunchOrResult(a));
        // Defaulting to true means a missing extra fails the check, so the extra must be present
        // and false.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("logged_into_existing_account", true));
    }

    // Twitter: OAuth Intent; the session makes the service token; an error reaches onLoginError.
    @Test
    public void twitterCreatesAnAccountThenFailsOnError() {
        AccountSelectionActivity a = start(false, false);
        ShadowActivity.IntentForResult oauth = press(a, R.id.twitter_sso_button);
        assertEquals(140, oauth.requestCode);
        answer(a, oauth, RESULT_OK, new Intent().putExtra("token", "tw").putExtra("secret", "s").putExtra("user_id", 42L).putExtra("account", "lin"));
        assertEquals("result -1", awaitLaunchOrResult(a));
        // The OAuth extras map into the service token as oauth_token=tw, oauth_token_secret=s,
        // user_id=42, screen_name=lin; logging in directly with that string must give the same
        // uid.
        assertEquals(FlipboardManager.instance.user.uid, FlapClient.loginWithService("twitter", "oauth_token=tw&oauth_token_secret=s&user_id=42&screen_name=lin", null, true)
                .toBlocking().first().uid);
        a = start(true, false);
        answer(a, press(a, R.id.twitter_sso_button), RESULT_OK, new Intent().putExtra("error", "nope"));
        assertEquals(a.getString(R.string.login_fail_message), awaitMessage());
    }

    // Phone: a cancel reaches onLoginError; a token signs in to the account bound to it.
    @Test
    public void phoneSignsInWithTheAccountKitToken() {
        // Learns beforehand which uid the server binds to "phone-tok", so the last check can
        // compare against it.
        String uid = FlapClient.loginWithService("facebookaccountkit", "phone-tok", null, false).toBlocking().first().uid;
        AccountSelectionActivity a = start(true, false);
        ShadowActivity.IntentForResult kit = press(a, R.id.phone_button);
        assertEquals(131, kit.requestCode);
        // No token and the last flag set: this is the cancel that must end in the failure message.
        answer(a, kit, RESULT_OK, new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(null, null, true)));
        assertEquals(a.getString(R.string.login_fail_message), awaitMessage());
        answer(a, press(a, R.id.phone_button), RESULT_OK,
                new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(new AccessToken("phone-tok"), null, false)));
        assertEquals("launch", awaitLaunchOrResult(a));
        assertEquals(uid, FlipboardManager.instance.user.uid);
    }

    // Samsung: declining and cancelling report their strings; disclaimer then token signs up.
    @Test
    public void samsungNeedsTheDisclaimerThenTheToken() {
        installSamsung();
        AccountSelectionActivity a = start(false, true);
        // An OK result without is_agree_to_disclaimer is taken as not agreeing.
        answer(a, press(a, R.id.samsung_sso_button), RESULT_OK, new Intent());
        assertEquals(a.getString(R.string.samsung_disclaimer_not_agreed), awaitMessage());
        // A cancel reports a different string from a refusal.
        answer(a, press(a, R.id.samsung_sso_button), RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.samsung_disclaimer_failed), awaitMessage());
        ShadowActivity.IntentForResult disclaimer = press(a, R.id.samsung_sso_button);
        assertEquals("com.osp.app.signin.AccountView", disclaimer.intent.getComponent().getClassName());
        // Agreeing makes the activity start the token request on its own, so the next line takes
        // it without a press.
        answer(a, disclaimer, RESULT_OK, new Intent().putExtra("is_agree_to_disclaimer", true));
        ShadowActivity.IntentForResult token = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN", token.intent.getAction());
        answer(a, token, RESULT_OK, new Intent().putExtra("access_token", "sam-1").putExtra("api_server_url", "api.example.com"));
        assertEquals("result -1", awaitLaunchOrResult(a));
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("logged_into_existing_account", true));
    }
}
