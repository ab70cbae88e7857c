/*
 * Robolectric tests that call AccountHelper's sign-in and sign-up methods against a local
 * FlapServer and check what reaches the listener and FlipboardManager.instance.user. Result
 * collects whichever callback fires, and its with() runs one call, then pumps the main looper
 * until that callback lands or five seconds pass. Each test gets a fresh server, whose url is
 * stored in the flap_server_url preference before any call is made.
 */
package flipboard.util;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import flipboard.abtest.ExperimentFlags;
import flipboard.flapserver.FlapServer;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.UserInfo;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {
    FlapServer server;

    /**
     * existing is a Boolean, so it stays null when only the error callback ran.
     */
    static class Result implements AccountHelper.LoginResultListener {
        AccountHelper.SignInMethod method;
        Boolean existing;
        AccountHelper.UserCredential credential;
        String error;
        boolean done;

        public void onAccountLoginSuccess(AccountHelper.SignInMethod m, boolean e, AccountHelper.UserCredential c) {
            method = m; existing = e; credential = c; done = true;
        }

        public void onAccountLoginError(String message) {
            error = message; done = true;
        }

        Result with(java.util.function.Consumer<Result> call) {
            call.accept(this);
            long end = System.currentTimeMillis() + 5000;
            while (!done && System.currentTimeMillis() < end) {
                // Callbacks delivered through the main looper run only when it is idled, so the
                // wait idles it every 20 ms instead of just sleeping.
                shadowOf(Looper.getMainLooper()).idle();
                try { Thread.sleep(20); } catch (InterruptedException ignored) { }
            }
            // Fails the test when neither callback arrived within 5000 ms.
            assertTrue("no answer", done);
            return this;
        }
    }

    @Before
    public void start() {
        server = FlapServer.start(0);
        // commit() writes synchronously, so the url is stored before the test's first request.
        FlipboardManager.instance.sharedPreferences.edit().putString("flap_server_url", server.url()).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test // created account signs in, rename sticks
    public void createdAccountSignsInAndIsRenamed() {
        Result created = new Result().with(r -> AccountHelper.createAccount("nia@example.com", "secret1", null, null, r));
        assertFalse(created.existing);
        String uid = FlipboardManager.instance.user.uid;
        UserInfo renamed = FlapClient.getClient().updateUserProfile("Nia Ray", null, null, null).toBlocking().single();
        assertEquals("Nia Ray", renamed.name);
        // Clearing the user makes the following login go back to the server rather than reuse the
        // session.
        FlipboardManager.instance.setUser(null);
        // This test pairs passing the email as the third argument with
        // credential.fromSavedCredential being true.
        Result login = new Result().with(r -> AccountHelper.login("nia@example.com", "secret1", "nia@example.com", r));
        assertTrue(login.existing);
        assertTrue(login.credential.fromSavedCredential);
        assertEquals(uid, FlipboardManager.instance.user.uid);
        // The rename done through FlapClient must still be on the account after signing in again.
        assertEquals("Nia Ray", FlipboardManager.instance.user.getAccount("flipboard").name);
    }

    @Test // failures carry the server's message
    public void failuresCarryServerMessage() {
        assertEquals("Wrong username or password", new Result().with(r -> AccountHelper.login("ada", "nope", null, r)).error);
        assertEquals("That email address is already in use", new Result().with(r -> AccountHelper.createAccount("ada@example.com", "secret1", null, null, r)).error);
        // Neither failure leaves a signed-in user behind.
        assertNull(FlipboardManager.instance.user);
    }

    @Test // the account's server experiments: saved at sign-in, applied again at a restart, reported with each request
    public void signInAppliesTheAccountsExperiments() throws Exception {
        new Result().with(r -> AccountHelper.login("ada", "engine42", null, r));
        // The flags are set opposite to what ada's experiments give, so the restart must change
        // both of them.
        ItemActionBar.secondaryActionEnabled = true;
        ExperimentFlags.actionBarTreatmentEnabled = false;
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(ItemActionBar.secondaryActionEnabled);
        assertTrue(ExperimentFlags.actionBarTreatmentEnabled);
        FlapClient.getClient().getBoards().toBlocking().single();
        // Reads FlapServer's private accounts field by reflection to check that the getBoards
        // request reported the account's experiments.
        Field accounts = FlapServer.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        assertTrue(accounts.get(server).toString().contains("100_2,230_2,243_3\""));
        // These static flags outlive the test, so they are put back to the values set before the
        // restart.
        ItemActionBar.secondaryActionEnabled = true;
        ExperimentFlags.actionBarTreatmentEnabled = false;
    }

    @Test // service and credential sign-in
    public void serviceAndCredentialSignIn() {
        // With the last flag true, only an existing account signs in: an unknown facebook token
        // gets an error below, while false creates the account.
        Result known = new Result().with(r -> AccountHelper.loginWithService("googleplus", "grace-google-token", null, true, r));
        assertEquals(AccountHelper.SignInMethod.google, known.method);
        assertTrue(known.existing);
        assertEquals("1002", FlipboardManager.instance.user.uid);
        assertEquals("No account is connected to this facebook sign-in yet",
                new Result().with(r -> AccountHelper.loginWithService("facebook", "fb1", null, true, r)).error);
        assertFalse(new Result().with(r -> AccountHelper.loginWithService("facebook", "fb1", null, false, r)).existing);
        String made = FlipboardManager.instance.user.getAccount("flipboard").name;
        // The account made through facebook does not accept "secret1" as its password.
        assertEquals("Wrong username or password", new Result().with(r -> AccountHelper.login(made, "secret1", null, r)).error);
        AccountHelper.UserCredential saved = new AccountHelper.UserCredential("grace", "Grace", "cobol59", null, true);
        Result byCredential = new Result().with(r -> AccountHelper.loginWithCredential(saved, r));
        // The listener gets back the very credential object that was passed in.
        assertSame(saved, byCredential.credential);
        assertEquals("1002", FlipboardManager.instance.user.uid);
    }
}
