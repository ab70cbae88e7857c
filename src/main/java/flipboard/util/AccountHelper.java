/*
 * Each public method builds a FlapClient request and, on the username/password paths, a
 * UserCredential, then hands them to signIn. signIn builds a fresh User from the returned UserInfo
 * and installs it on FlipboardManager. It then saves the server's experiments and calls the
 * listener. Any error reaches onAccountLoginError with the throwable's message.
 */
package flipboard.util;

import flipboard.abtest.Experiments;
import flipboard.model.UserInfo;
import flipboard.service.Account;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Signs the user in through the server: the request runs on Schedulers.io(), and on the main
 * thread the signed-in user is set on FlipboardManager before the listener hears of it.
 */
public class AccountHelper {
    public enum SignInMethod {
        google, facebook, twitter, wechat, flipboard, facebookaccountkit, samsung
    }

    public interface LoginResultListener {
        void onAccountLoginSuccess(SignInMethod method, boolean isExistingUser, UserCredential credential);

        void onAccountLoginError(String message);
    }

    /** A username/password pair, as typed or as a saved (Google) credential whose id is the username. */
    public static class UserCredential {
        public String id, username, password, fullName;
        public boolean fromSavedCredential;

        /** name is the person's name; a credential without an id is known by its phone number. */
        public UserCredential(String id, String name, String password, String phoneNumber, boolean fromSavedCredential) {
            this.id = id;
            // Without an id the phone number becomes the username, so a credential from a phone
            // number alone still has a username for loginWithCredential.
            this.username = id != null ? id : phoneNumber;
            this.fullName = name;
            this.password = password;
            this.fromSavedCredential = fromSavedCredential;
        }
    }

    public static void login(String usernameOrEmail, String password, String savedCredentialId, LoginResultListener listener) {
        // fromSavedCredential is true only when the typed username equals the saved credential's
        // id. usernameOrEmail must not be null, since equals is called on it.
        signIn(SignInMethod.flipboard, FlapClient.login(usernameOrEmail, password),
                new UserCredential(usernameOrEmail, null, password, null, usernameOrEmail.equals(savedCredentialId)), listener);
    }

    public static void createAccount(String usernameOrEmail, String password, String fullName, String savedCredentialId, LoginResultListener listener) {
        signIn(SignInMethod.flipboard, FlapClient.createAccount(usernameOrEmail, password, fullName),
                new UserCredential(usernameOrEmail, fullName, password, null, usernameOrEmail.equals(savedCredentialId)), listener);
    }

    /** service is the external service's name ("googleplus" stands for google); no credential is saved for it. */
    public static void loginWithService(String service, String token, String extra, boolean loginOnly, LoginResultListener listener) {
        // valueOf throws IllegalArgumentException for any name outside SignInMethod, including a
        // different case such as "Google"; only "googleplus" is mapped by hand.
        SignInMethod method = "googleplus".equals(service) ? SignInMethod.google : SignInMethod.valueOf(service);
        signIn(method, FlapClient.loginWithService(service, token, extra, loginOnly), null, listener);
    }

    public static void loginWithCredential(UserCredential credential, LoginResultListener listener) {
        signIn(SignInMethod.flipboard, FlapClient.login(credential.username, credential.password), credential, listener);
    }

    static void signIn(final SignInMethod method, Observable<UserInfo> request, final UserCredential credential, final LoginResultListener listener) {
        // The result arrives on the main thread, where setUser and the listener run.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserInfo>() {
            @Override
            public void call(UserInfo info) {
                // Each sign-in replaces the user with a new one holding only the "flipboard"
                // account. Through addAccount, the account's name also renames the profile
                // section.
                User user = new User(info.uid);
                user.addAccount(new Account("flipboard", info.name, info.email, info.avatarUrl));
                user.hiddenItemIds.addAll(info.hiddenItemIds);
                FlipboardManager.instance.setUser(user);
                // After setUser, since some experiments apply only to a signed-in user.
                Experiments.saveServerExperiments(info.experiments);
                listener.onAccountLoginSuccess(method, info.existingUser, credential);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // getMessage may return null, so the listener can receive a null message.
                listener.onAccountLoginError(e.getMessage());
            }
        });
    }
}
