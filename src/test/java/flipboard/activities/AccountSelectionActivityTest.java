/*
 * Robolectric tests of AccountSelectionActivity cover the sign-up flow from the cover to the
 * boards through LaunchActivity, default sign-in, creation and briefing modes, Next validation,
 * which SSO buttons show, and error dialogs. reset starts a FlapServer, points a rebuilt
 * FlipboardManager at it and clears the test doubles; stop undoes both. start builds the activity
 * from intent extras for each mode. click, await and awaitDialog pump the main looper so server
 * replies and posted work run before the assertions. The helpers are static and keep no instance
 * state.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.facebook.accountkit.AccountKit;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.board.BoardActivity;
import flipboard.flapserver.FlapServer;
import flipboard.service.FlipboardManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSelectionActivityTest {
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
     * Forces ButterKnife's private debounce flag on so every performClick reaches its listener. It
     * then stores the new server url and udid before rebuilding the manager, so the new instance
     * starts with them. It ends with stop(null), which clears the static test doubles without
     * stopping any server.
     */
    public static FlapServer reset() throws Exception {
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        FlapServer s = FlapServer.start(0);
        FlipboardManager.instance.sharedPreferences.edit().putString("flap_server_url", s.url()).putString("udid", "test").commit();
        FlipboardManager.instance = new FlipboardManager(RuntimeEnvironment.getApplication());
        stop(null);
        return s;
    }

    /**
     * Accepts null to reset state only. It clears Google tokens and saved credentials, marks
     * Google services available and logs AccountKit out. Through one chained assignment it sets
     * accountKitDisabled, externalServicesDisabled and skipCredentialRequest all to false.
     */
    public static void stop(FlapServer s) {
        if (s != null) {
            s.stop();
        }
        GoogleAuthUtil.tokens.clear();
        Auth.CredentialsApi.saved.clear();
        GoogleApiAvailability.status = 0;
        AccountKit.logOut();
        FlipboardManager.accountKitDisabled = FlipboardManager.externalServicesDisabled = FlipboardApplication.skipCredentialRequest = false;
    }

    /**
     * loginOnly selects sign-in mode and briefing marks a start from the briefing; creation mode
     * hands the invite inv-7 back in its result.
     */
    public static AccountSelectionActivity start(boolean loginOnly, boolean briefing) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountSelectionActivity.class)
                .putExtra("extra_login_only", loginOnly).putExtra("extra_initialized_from_briefing", briefing)
                .putExtra("extra_nav_from", "settings").putExtra("extra_invite", "inv-7");
        return Robolectric.buildActivity(AccountSelectionActivity.class, intent).setup().get();
    }

    /**
     * Registers the package com.osp.app.signin with the shadow package manager; together with a
     * briefing start this makes the Samsung button visible.
     */
    public static void installSamsung() {
        PackageInfo samsung = new PackageInfo();
        samsung.packageName = "com.osp.app.signin";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(samsung);
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The timeout is asserted inside the loop before each idle, so the test fails after about 5000
     * ms; each pass idles the main looper and parks 20 ms so other threads can reply. A condition
     * that is already true returns at once without idling.
     */
    public static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); LockSupport.parkNanos(20_000_000)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * Skips ProgressDialog, which is also an AlertDialog, and requires isShowing so a dialog
     * dismissed earlier is not taken for a new one; a second call returns the same dialog while it
     * is still showing.
     */
    public static AlertDialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Dismisses the dialog before returning its message, so a later awaitDialog waits for a fresh
     * dialog.
     */
    public static String awaitMessage() {
        AlertDialog dialog = awaitDialog();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    static void gone(View... views) {
        for (View v : views) {
            assertEquals(View.GONE, v.getVisibility());
        }
    }

    static void fill(AccountSelectionActivity a, String user, String password, String fullName) {
        a.usernameOrEmailEditText.setText(user);
        a.passwordEditText.setText(password);
        a.fullNameEditText.setText(fullName);
    }

    /**
     * getNextStartedActivity consumes the recorded intent and the class is loaded from its
     * component name, so next(next(x)) follows two launches in a row.
     */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    // A signed-out start: the cover's "Create account" makes an account that lands on its boards;
    // the next signed-out start skips the cover.
    @Test
    public void coverCreatesAnAccountThatLandsOnItsBoards() throws Exception {
        FlipboardApplication.skipCredentialRequest = true;
        // With no signed-in user LaunchActivity starts the cover, and next builds that cover
        // activity.
        Activity cover = next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        click(cover.findViewById(R.string.button_create_account));
        // The cover starts the account screen for a result, so that record's intent is used to
        // build the activity.
        ShadowActivity.IntentForResult create = shadowOf(cover).getNextStartedActivityForResult();
        AccountSelectionActivity a = Robolectric.buildActivity(AccountSelectionActivity.class, create.intent).setup().get();
        click(a.emailButton);
        fill(a, "mo@example.com", "secret1", "Mo Ali");
        click(a.nextButton);
        await(a::isFinishing);
        // Hands the account screen's result back to the cover as the framework would when it
        // finishes.
        shadowOf(cover).receiveResult(create.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The cover then launches one activity, which in turn launches BoardActivity, hence two
        // next calls.
        assertEquals(BoardActivity.class, next(next(cover)).getClass());
        assertEquals("Mo Ali", FlipboardManager.instance.user.getAccount("flipboard").name);
        // After signing out with setUser(null), the next launch goes to
        // FirstLaunchCategoryPickerActivity instead of the cover.
        FlipboardManager.instance.setUser(null);
        assertEquals(FirstLaunchCategoryPickerActivity.class, next(Robolectric.buildActivity(LaunchActivity.class).setup().get()).getClass());
    }

    // Sign-in by default, help link; Next signs in, saves the credential, restarts the app.
    @Test
    public void signInIsTheDefaultAndRestartsTheApp() {
        FlipboardApplication.skipCredentialRequest = true;
        // Built with no extras, so every mode flag is false and the screen defaults to sign-in.
        AccountSelectionActivity a = Robolectric.buildActivity(AccountSelectionActivity.class).setup().get();
        assertEquals("Sign in", a.titleTextView.getText().toString());
        assertEquals("Sign in", a.nextButton.getText().toString());
        assertEquals("Username or email", a.usernameOrEmailEditText.getHint().toString());
        gone(a.subtitleTextView, a.fullNameEditText);
        assertEquals(View.VISIBLE, a.phoneButton.getVisibility());
        click(a.helpLinkTextView);
        // The help URL comes from the FlapServer config.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://www.example.com/help/account"));
        click(a.emailButton);
        assertEquals(1, a.viewFlipper.getDisplayedChild());
        // grace is not an email address, but sign-in mode accepts a bare username.
        fill(a, "grace", "cobol59", null);
        assertTrue(a.nextButton.isEnabled());
        click(a.nextButton);
        // Sign-in restarts the app rather than finishing, so the wait is for a started activity:
        // LaunchActivity in a new, cleared task.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("1002", FlipboardManager.instance.user.uid);
        // The credential is saved under the username as typed.
        assertEquals("cobol59", Auth.CredentialsApi.saved.get("grace").password);
    }

    // Creation mode: Next creates the account, returns the invite and a new-account flag.
    @Test
    public void creationModeCreatesTheAccount() {
        FlipboardApplication.skipCredentialRequest = true;
        // start(false, false) is creation mode: a different title, a subtitle, the Email hint and
        // a visible full-name field.
        AccountSelectionActivity a = start(false, false);
        assertEquals("Create your account", a.titleTextView.getText().toString());
        assertEquals(View.VISIBLE, a.subtitleTextView.getVisibility());
        assertEquals("Create account", a.nextButton.getText().toString());
        assertEquals("Email", a.usernameOrEmailEditText.getHint().toString());
        assertEquals(View.VISIBLE, a.fullNameEditText.getVisibility());
        gone(a.helpLinkTextView);
        click(a.emailButton);
        fill(a, "lin@example.com", "secret1", "Lin Chen");
        click(a.nextButton);
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The invite extra given to start comes back unchanged, next to
        // logged_into_existing_account false.
        assertEquals("inv-7", shadowOf(a).getResultIntent().getStringExtra("extra_invite"));
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("logged_into_existing_account", true));
        assertEquals("Lin Chen", FlipboardManager.instance.user.getAccount("flipboard").name);
    }

    // From the briefing a sign-in returns RESULT_OK with the existing-account flag.
    @Test
    public void briefingSignInReturnsToTheBriefing() {
        FlipboardApplication.skipCredentialRequest = true;
        // A sign-in from the briefing finishes with a result instead of restarting the app.
        AccountSelectionActivity a = start(true, true);
        click(a.emailButton);
        fill(a, "ada@example.com", "engine42", null);
        click(a.nextButton);
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The default is false here, so only a present true extra passes.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("logged_into_existing_account", false));
    }

    // Next is enabled only while every validator passes.
    @Test
    public void validatorsGateNext() {
        AccountSelectionActivity c = start(false, false);
        // A blank full name blocks Next; the limit is 50 characters inclusive, so 51 fails and 50
        // passes.
        fill(c, "lin@example.com", "secret1", "   ");
        assertFalse(c.nextButton.isEnabled());
        c.fullNameEditText.setText("x".repeat(51));
        assertFalse(c.nextButton.isEnabled());
        c.fullNameEditText.setText("x".repeat(50));
        assertTrue(c.nextButton.isEnabled());
        // Passwords need six characters: 12345 fails and 123456 passes.
        c.passwordEditText.setText("12345");
        assertFalse(c.nextButton.isEnabled());
        c.passwordEditText.setText("123456");
        // Creation mode needs an email address, so lin fails here but passes in sign-in mode
        // below.
        c.usernameOrEmailEditText.setText("lin");
        assertFalse(c.nextButton.isEnabled());
        AccountSelectionActivity s = start(true, false);
        fill(s, "lin", "123456", null);
        assertTrue(s.nextButton.isEnabled());
    }

    // Phone only for plain sign-in with account kit; Samsung only from the briefing with its app; WeChat never.
    @Test
    public void buttonsFollowTheModeAndServices() {
        AccountSelectionActivity a = start(true, true);
        // The phone button is hidden both in creation mode and in a briefing sign-in, and the
        // Samsung button stays hidden without its app.
        gone(start(false, false).phoneButton, a.phoneButton, a.samsungSsoButton);
        // With AccountKit disabled, even plain sign-in hides the phone button; WeChat is hidden in
        // every mode.
        FlipboardManager.accountKitDisabled = true;
        a = start(true, false);
        gone(a.phoneButton, a.samsungSsoButton, a.weChatSsoButton);
        installSamsung();
        // Installing the Samsung app is not enough outside a briefing start.
        gone(start(true, false).samsungSsoButton);
        a = start(true, true);
        assertEquals(View.VISIBLE, a.samsungSsoButton.getVisibility());
        // In a briefing start with the Samsung app installed, Facebook is hidden.
        gone(a.facebookSsoButton);
        // With Google unavailable and external services disabled, the Google and Twitter buttons
        // are hidden.
        GoogleApiAvailability.status = 1;
        FlipboardManager.externalServicesDisabled = true;
        a = start(true, false);
        gone(a.googleSsoButton, a.twitterSsoButton);
    }

    // Errors: sign-in alert with Help when configured; creation shows a message dialog.
    @Test
    public void errorsShowTheServerMessage() {
        FlipboardApplication.skipCredentialRequest = true;
        AccountSelectionActivity a = start(true, false);
        click(a.emailButton);
        fill(a, "grace", "wrong-pass", null);
        click(a.nextButton);
        AlertDialog alert = awaitDialog();
        assertEquals("Wrong username or password", shadowOf(alert).getMessage().toString());
        // Neutral is the Help button while the config has a help URL.
        click(alert.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://www.example.com/help/account"));
        // Without a help URL, repeating the same failing sign-in with Next shows its alert with
        // the neutral button gone.
        FlipboardManager.instance.getConfig().AccountHelpURLString = null;
        click(a.nextButton);
        gone(awaitDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        // Dismissed so the creation error below is not confused with this alert, which is still
        // showing.
        awaitDialog().dismiss();
        AccountSelectionActivity c = start(false, false);
        click(c.emailButton);
        fill(c, "ada@example.com", "secret1", "Ada");
        click(c.nextButton);
        assertEquals("Could not create account", shadowOf(awaitDialog()).getTitle().toString());
        assertEquals("That email address is already in use", awaitMessage());
    }
}
