/*
 * Robolectric tests drive AccountLoginActivity through its email sign-up, sign-in, validation,
 * error and back-navigation paths against a local FlapServer. Each test launches the activity,
 * clicks views or hands it activity results directly, and then waits for server replies by pumping
 * the main looper. It then checks the displayed page, dialogs, result intent, stored user and
 * submitted usage events. The test doubles' static state (Google availability status, the
 * external-services flag, saved credentials and submitted usage events) is shared across tests, so
 * it is cleared before and after every test.
 */
package flipboard.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.flapserver.FlapServer;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {
    /**
     * Started fresh in every test and stopped in stop; its url is what the rebuilt
     * FlipboardManager is pointed at.
     */
    FlapServer server;
    /**
     * Kept so a test can drive the rest of the lifecycle (pause, stop, destroy) after launch; each
     * launch call replaces it.
     */
    ActivityController<AccountLoginActivity> ctl;
    AccountLoginActivity a;

    /**
     * The order matters: the url and udid are written through the current manager and committed
     * first, and only then is a new FlipboardManager built, so the new instance is constructed
     * after they are stored.
     */
    @Before
    public void start() throws Exception {
        enableClicks();
        reset();
        server = FlapServer.start(0);
        FlipboardManager.instance.sharedPreferences.edit().putString("flap_server_url", server.url()).putString("udid", "test").commit();
        FlipboardManager.instance = new FlipboardManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        // Clears the static doubles again so a value set inside a test, such as status 1 or
        // externalServicesDisabled true, does not reach the next test class.
        reset();
        server.stop();
    }

    static void reset() {
        GoogleApiAvailability.status = 0;
        FlipboardManager.externalServicesDisabled = false;
        Auth.CredentialsApi.saved.clear();
        UsageEvent.submitted.clear();
    }

    /**
     * The field is private, so it is set through reflection; while it is false a bound click
     * listener ignores clicks, which would make click() do nothing.
     */
    static void enableClicks() throws Exception { // ButterKnife's static debounce flag
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * setup() runs create, start and resume, so views are bound when this returns; the nav-from
     * extra is always settings.
     */
    AccountLoginActivity launch() {
        ctl = Robolectric.buildActivity(AccountLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AccountLoginActivity.class).putExtra("extra_nav_from", "settings")).setup();
        return a = ctl.get();
    }

    /**
     * Polls for up to 5000 ms, idling the main looper and sleeping 20 ms between checks so replies
     * arriving on other threads get posted and run. The condition is read once more after the
     * loop, so a timeout fails with the message timed out instead of returning quietly.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper before the caller
     * asserts.
     */
    void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ProgressDialog extends AlertDialog, so the spinner shown while a request runs would
     * otherwise count as the new dialog. Pass null for the first dialog and the previous one
     * afterwards, since the latest dialog stays the same object until another is shown.
     */
    static AlertDialog dialogAfter(AlertDialog previous) {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * 0 is the first page with the email button, 1 the email and password page and 2 the full-name
     * page, as the tests below step through them.
     */
    int page() {
        return a.viewFlipper.getDisplayedChild();
    }

    /**
     * The RESULT_OK assertion runs first, so a wrong result code fails before the flag is read;
     * the missing-extra default is true, so a result without the extra reads as an existing
     * account.
     */
    static boolean existingResult(Activity a) {
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getBooleanExtra("logged_into_existing_account", true);
    }

    /**
     * Counts submitted exit events whose success datum equals the boxed argument; exits(1) counts
     * completed logins and exits(0) abandoned ones.
     */
    long exits(int success) {
        return UsageEvent.submitted.stream().filter(e -> e.action == UsageEvent.EventAction.exit
                && Integer.valueOf(success).equals(e.data.get(UsageEvent.CommonEventData.success))).count();
    }

    @Test // sign-up from the hint, then the name page
    public void emailSignUpCreatesAccountAndSetsName() {
        launch();
        assertEquals(View.VISIBLE, a.googleSsoButton.getVisibility());
        assertEquals(View.GONE, a.weChatSsoButton.getVisibility());
        click(a.findViewById(R.id.email_button));
        // 130 is the request code of the credential hint picker that the email button starts when
        // Google services are available.
        assertEquals(130, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // Delivers the picker's result directly, with a Credential under the extra key the
        // activity reads, carrying the email and the name.
        a.onActivityResult(130, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.credentials.Credential",
                new Credential(3, "nia@example.com", "Nia", null, null, null, null, null, null)));
        assertEquals(1, page());
        assertEquals("nia@example.com", a.usernameOrEmailEditText.getText().toString());
        // Disabled because the password field is still empty.
        assertFalse(a.emailNextButton.isEnabled());
        a.passwordEditText.setText("secret1");
        click(a.emailNextButton);
        // Account creation waits on the server, so the name page appears only after the reply has
        // been posted back.
        await(() -> page() == 2);
        assertTrue(Auth.CredentialsApi.saved.containsKey("nia@example.com"));
        // The trailing space checks trimming: the stored account name is Nia Ray.
        a.fullNameEditText.setText("Nia Ray ");
        click(a.detailsNextButton);
        await(a::isFinishing);
        assertFalse(existingResult(a));
        assertEquals("Nia Ray", FlipboardManager.instance.user.getAccount("flipboard").name);
        // Destroying the activity is what submits the exit event; a completed sign-up gives
        // exactly one with success 1 and none with success 0.
        ctl.pause().stop().destroy();
        assertEquals(1, exits(1));
        assertEquals(0, exits(0));
    }

    @Test // sign-in: toggle, default email, existing account
    public void emailSignInFinishesWithExistingAccount() {
        // With a Google account on the device and the picker cancelled below, the email field
        // falls back to this address.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new android.accounts.Account("ada@example.com", "com.google"));
        launch();
        // Switches the form to sign-in mode, which changes the link text, title and hint and shows
        // the help link.
        click(a.toggleLink);
        assertEquals(a.getString(R.string.account_toggle_to_create), a.toggleLink.getText().toString());
        assertEquals(a.getString(R.string.login_button_title), a.emailTitleTextView.getText().toString());
        assertEquals(a.getString(R.string.username_or_email_text_box_hint), a.usernameOrEmailEditText.getHint().toString());
        assertEquals(View.VISIBLE, a.helpLinkTextView.getVisibility());
        click(a.findViewById(R.id.email_button));
        // A cancelled hint picker still moves on to the email page.
        a.onActivityResult(130, Activity.RESULT_CANCELED, null);
        assertEquals(1, page());
        assertEquals("ada@example.com", a.usernameOrEmailEditText.getText().toString());
        a.passwordEditText.setText("engine42");
        click(a.emailNextButton);
        await(a::isFinishing);
        assertTrue(existingResult(a));
        // 1001 is the uid the FlapServer returns for this account.
        assertEquals("1001", FlipboardManager.instance.user.uid);
    }

    @Test // unavailable services are hidden
    public void unavailableServicesAreHidden() {
        // Status 1 marks Google services unavailable: the Google button is hidden and the email
        // button goes straight to page 1 without a picker request.
        GoogleApiAvailability.status = 1;
        launch();
        assertEquals(View.GONE, a.googleSsoButton.getVisibility());
        assertEquals(View.VISIBLE, a.facebookSsoButton.getVisibility());
        click(a.findViewById(R.id.email_button));
        assertNull(shadowOf(a).getLastIntentSenderRequest());
        assertEquals(1, page());
        // Button visibility is decided at launch, so a second launch is needed to see
        // externalServicesDisabled hide every SSO button.
        FlipboardManager.externalServicesDisabled = true;
        launch();
        for (View v : new View[]{a.googleSsoButton, a.facebookSsoButton, a.twitterSsoButton, a.weChatSsoButton}) {
            assertEquals(View.GONE, v.getVisibility());
        }
    }

    @Test // validators gate the Next buttons
    public void validatorsGateNext() {
        launch();
        // In creation mode the first field must be an email address, so ada fails even with a
        // valid password.
        a.usernameOrEmailEditText.setText("ada");
        a.passwordEditText.setText("secret1");
        assertFalse(a.emailNextButton.isEnabled());
        a.usernameOrEmailEditText.setText("ada@example.com");
        assertTrue(a.emailNextButton.isEnabled());
        // These two passwords differ by one character and pin the password length boundary, with
        // leading spaces included.
        a.passwordEditText.setText("  abc");
        assertFalse(a.emailNextButton.isEnabled());
        a.passwordEditText.setText("  abcd");
        assertTrue(a.emailNextButton.isEnabled());
        // Blank input fails the email field.
        a.usernameOrEmailEditText.setText("   ");
        assertFalse(a.emailNextButton.isEnabled());
        // Sign-in mode drops the email check and leaves one validator, so a bare username passes;
        // toggling back restores both validators.
        click(a.toggleLink);
        a.usernameOrEmailEditText.setText("ada");
        assertTrue(a.emailNextButton.isEnabled());
        assertEquals(1, a.usernameOrEmailEditText.getValidators().size());
        click(a.toggleLink);
        assertEquals(2, a.usernameOrEmailEditText.getValidators().size());
        assertEquals(View.GONE, a.helpLinkTextView.getVisibility());
        // maxFullNameLength is inclusive: exactly max characters pass, one more fails, and a lone
        // space fails too.
        int max = a.maxFullNameLength;
        a.fullNameEditText.setText("x".repeat(max));
        assertTrue(a.detailsNextButton.isEnabled());
        a.fullNameEditText.setText("x".repeat(max + 1));
        assertFalse(a.detailsNextButton.isEnabled());
        a.fullNameEditText.setText(" ");
        assertFalse(a.detailsNextButton.isEnabled());
    }

    @Test // error dialogs, Help opens the help URL
    public void errorsShowDialogs() {
        launch();
        a.usernameOrEmailEditText.setText("ada@example.com");
        a.passwordEditText.setText("secret1");
        // In the default creation mode the server rejects this email as already in use.
        click(a.emailNextButton);
        AlertDialog d = dialogAfter(null);
        assertEquals(a.getString(R.string.no_ftl_account_creation_error_title), shadowOf(d).getTitle().toString());
        assertEquals("That email address is already in use", shadowOf(d).getMessage().toString());
        assertFalse(a.isFinishing());
        // The same email with a wrong password in sign-in mode produces the login failure dialog
        // instead.
        click(a.toggleLink);
        a.passwordEditText.setText("wrong-password");
        click(a.emailNextButton);
        AlertDialog alert = dialogAfter(d);
        assertEquals(a.getString(R.string.login_fail_title), shadowOf(alert).getTitle().toString());
        assertEquals("Wrong username or password", shadowOf(alert).getMessage().toString());
        // The neutral button is Help; it starts a view of the config's AccountHelpURLString after
        // prepareUrl.
        click(alert.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(FlipboardManager.instance.prepareUrl(FlipboardManager.instance.getConfig().AccountHelpURLString),
                shadowOf(a).getNextStartedActivity().getDataString());
        // With no message, showLoginError falls back to the login_fail_message string.
        a.showLoginError(null);
        assertEquals(a.getString(R.string.login_fail_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test // back steps pages; unfinished login reported once
    public void backStepsPagesAndDestroyReportsOnce() {
        launch();
        // Jumps straight to the name page; each back press steps one page back, and only a back
        // press on page 0 finishes the activity.
        a.viewFlipper.setDisplayedChild(2);
        a.onBackPressed();
        assertEquals(1, page());
        a.onBackPressed();
        assertEquals(0, page());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Destroying an activity that never logged in submits one exit event with success 0.
        ctl.pause().stop().destroy();
        assertEquals(1, exits(0));
    }
}
