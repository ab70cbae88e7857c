/*
 * Runs sign-in and account creation on a ViewFlipper: child 1 holds the email and password form,
 * child 2 the full-name form shown after a new account is created, and back steps down one child.
 * External service sign-ins and saved credentials arrive through listener callbacks, which show a
 * blocking progress dialog and pass a token or credential to AccountHelper. AccountHelper then
 * reports through onAccountLoginSuccess or onAccountLoginError, which either finish the activity
 * with a result or show an error dialog. The loginOnly flag, flipped by the toggle link, picks
 * login or account creation on every path and changes the username validators and texts.
 * loginSucceeded records whether FirstLaunchHelper already got a success report, so onDestroy
 * reports a failed finish otherwise.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.validation.METValidator;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextWatcherAdapter;
import flipboard.gui.IconButton;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.external.ExternalServiceLoginHelper;
import flipboard.service.external.ExternalServiceLoginResultListener;
import flipboard.service.external.GoogleApiHelper;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.util.AccountHelper;
import flipboard.util.FirstLaunchHelper;
import flipboard.util.FlipboardUtil;
import flipboard.util.TOCBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Activity for external and local sign in and sign up.
 */
public class AccountLoginActivity extends FlipboardActivity implements
        ExternalServiceLoginResultListener, GoogleApiHelper.CredentialResultListener,
        AccountHelper.LoginResultListener {

    /**
     * Children are switched by index: fillCredentials shows child 1, a new account moves on to
     * child 2, and onBackPressed steps down one child at a time.
     */
    ViewFlipper viewFlipper;
    View googleSsoButton;
    View facebookSsoButton;
    View twitterSsoButton;
    View weChatSsoButton;
    TextView toggleLink;
    TextView emailTitleTextView;
    FLEditText usernameOrEmailEditText;
    FLEditText fullNameEditText;
    FLEditText passwordEditText;
    TextView helpLinkTextView;
    IconButton emailNextButton;
    IconButton detailsNextButton;

    ExternalServiceLoginHelper externalLoginHelper;
    /**
     * Starts false, meaning account creation; toggleLoginOnly flips it, and the sign-in calls,
     * progress message, error dialog and validators all read it.
     */
    boolean loginOnly;
    String navFrom;
    /**
     * Taken from a received credential and passed to AccountHelper.login or createAccount on the
     * email path; fillCredentials(null) resets it.
     */
    String pendingCredentialId;
    int maxFullNameLength;
    int enabledTextColor;
    int disabledTextColor;
    /**
     * Set just before a success is reported to FirstLaunchHelper so onDestroy does not also report
     * a failed finish.
     */
    boolean loginSucceeded;

    /**
     * Trims before measuring, so "   " fails and " a " passes; the same instance is shared by the
     * username, password and full-name fields.
     */
    final METValidator requiredValidator = new METValidator(FlipboardApplication.instance.getString(R.string.required_field)) {
        @Override
        public final boolean isValid(CharSequence text, boolean isEmpty) {
            return text.toString().trim().length() > 0;
        }
    };
    /**
     * Matches Android's built-in email address pattern; it is attached to the username field only
     * in create-account mode.
     */
    final METValidator emailValidator = new RegexpValidator(FlipboardApplication.instance.getString(R.string.invalid_email_address), Patterns.EMAIL_ADDRESS.pattern());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldSetStatusBarColor = false;
        setContentView(R.layout.activity_account_login);
        // Binding must come before any use of the view fields and also sets maxFullNameLength and
        // both text colors.
        ButterKnife.bind(this);

        navFrom = getIntent().getStringExtra("extra_nav_from");
        externalLoginHelper = new ExternalServiceLoginHelper(this, false, this);
        // Each setUp call that returns false hides its service's button, so only the services the
        // helper could set up are offered.
        if (!externalLoginHelper.setUpGoogle(131, this)) {
            googleSsoButton.setVisibility(View.GONE);
        }
        if (!externalLoginHelper.setUpFacebook()) {
            facebookSsoButton.setVisibility(View.GONE);
        }
        if (!externalLoginHelper.setUpTwitter()) {
            twitterSsoButton.setVisibility(View.GONE);
        }
        if (!externalLoginHelper.setUpWeChat()) {
            weChatSsoButton.setVisibility(View.GONE);
        }

        // The button starts disabled, and the watcher re-checks both fields after every edit to
        // either one; the color also changes on each check, since the button is drawn by the
        // activity's own colors.
        emailNextButton.setEnabled(false);
        FLTextWatcherAdapter watcher = new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable text) {
                boolean enabled = usernameOrEmailEditText.isTextValid() && passwordEditText.isTextValid();
                emailNextButton.setEnabled(enabled);
                emailNextButton.setTextColor(enabled ? enabledTextColor : disabledTextColor);
            }
        };
        usernameOrEmailEditText.addTextChangedListener(watcher);
        passwordEditText.addTextChangedListener(watcher);

        detailsNextButton.setEnabled(false);
        // Same pattern for the full-name page, with a single field deciding the button state.
        watcher = new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable text) {
                boolean enabled = fullNameEditText.isTextValid();
                detailsNextButton.setEnabled(enabled);
                detailsNextButton.setTextColor(enabled ? enabledTextColor : disabledTextColor);
            }
        };
        fullNameEditText.addTextChangedListener(watcher);

        // The activity starts in create-account mode, so the email format check is attached from
        // the start.
        usernameOrEmailEditText.addValidator(requiredValidator);
        usernameOrEmailEditText.addValidator(emailValidator);

        passwordEditText
                .addValidator(requiredValidator)
                .addValidator(new METValidator(getString(R.string.account_minimum_password)) {
                    @Override
                    public final boolean isValid(CharSequence text, boolean isEmpty) {
                        // Counts untrimmed characters, so "12345" fails and "123456" passes, and
                        // spaces count toward the minimum.
                        return text.length() >= 6;
                    }
                });

        fullNameEditText
                .addValidator(requiredValidator)
                .addValidator(new METValidator(getString(R.string.maximum_char)) {
                    @Override
                    public final boolean isValid(CharSequence text, boolean isEmpty) {
                        // A name exactly maxFullNameLength characters long passes; one character
                        // more fails.
                        return text.length() <= maxFullNameLength;
                    }
                });

        usernameOrEmailEditText.setFloatingLabelText(null);
        helpLinkTextView.setPaintFlags(helpLinkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        toggleLink.setPaintFlags(toggleLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Paired with onLoginFinished, which either a success callback or onDestroy reports.
        FirstLaunchHelper.onLoginStarted(false, false, navFrom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports a finish with no sign-in method or credential when the user left without a
        // successful sign-in.
        if (!loginSucceeded) {
            FirstLaunchHelper.onLoginFinished(false, loginOnly, navFrom, null, false, null, 0);
        }
    }

    @Override
    public void onBackPressed() {
        int currentPage = viewFlipper.getDisplayedChild();
        // On child 1 or 2 this steps back one child with reversed slide animations; on child 0 the
        // default back handling runs.
        if (currentPage > 0) {
            viewFlipper.setInAnimation(this, R.anim.slide_in_left);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_right);
            viewFlipper.setDisplayedChild(currentPage - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fills the email form from a saved credential, or empties it for null, then shows it on child
     * 1.
     */
    final void fillCredentials(AccountHelper.UserCredential userCredential) {
        if (userCredential != null) {
            pendingCredentialId = userCredential.id;
            usernameOrEmailEditText.setText(userCredential.username);
            passwordEditText.setText(userCredential.password);
            fullNameEditText.setText(userCredential.fullName);
        } else {
            pendingCredentialId = null;
            usernameOrEmailEditText.setText(null);
            passwordEditText.setText(null);
            fullNameEditText.setText(null);
        }
        // Covers both a null credential and a credential without a username by falling back to the
        // device's default email.
        if (TextUtils.isEmpty(usernameOrEmailEditText.getText())) {
            usernameOrEmailEditText.setText(FlipboardUtil.getDefaultEmail(this));
        }

        // Clear field errors.
        usernameOrEmailEditText.setError(null);
        // Errors left over from earlier input or from the setText calls above are cleared, so the
        // refilled form opens without messages.
        passwordEditText.setError(null);
        fullNameEditText.setError(null);

        viewFlipper.setInAnimation(this, R.anim.slide_in_right);
        viewFlipper.setOutAnimation(this, R.anim.slide_out_left);
        viewFlipper.setDisplayedChild(1);

        // Focus goes to whichever field still needs input: the username when it is still empty
        // even after the fallback, otherwise the password.
        final View focus = TextUtils.isEmpty(usernameOrEmailEditText.getText()) ? usernameOrEmailEditText : passwordEditText;
        // Posting defers the focus and keyboard request until the view has processed the flip,
        // instead of running it during this call.
        focus.post(new Runnable() {
            @Override
            public void run() {
                focus.requestFocus();
                AndroidUtil.showSoftKeyboard(AccountLoginActivity.this, focus, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The helper must see activity results to finish the external sign-in or credential
        // requests it started; it then calls back into the listener methods below.
        externalLoginHelper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onLoginSuccess(String service, String token, String extra) {
        // The external service returned a token; AccountHelper exchanges it and reports to this
        // activity's onAccountLoginSuccess or onAccountLoginError.
        showProgress();
        AccountHelper.loginWithService(service, token, extra, loginOnly, this);
    }

    @Override
    public final void onLoginError(String errorMessage) {
        onAccountLoginError(errorMessage);
    }

    @Override
    public final void onCredentialReceived(AccountHelper.UserCredential userCredential) {
        showProgress();
        // A saved credential arrived, so sign-in runs straight away without showing the form.
        AccountHelper.loginWithCredential(userCredential, this);
    }

    @Override
    public final void onCredentialError(AccountHelper.UserCredential userCredential) {
        // The credential could not be used directly, so the form is shown prefilled for the user
        // to finish by hand.
        fillCredentials(userCredential);
    }

    @Override
    public final void onAccountLoginSuccess(AccountHelper.SignInMethod method, boolean isExistingUser, AccountHelper.UserCredential userCredential) {
        // Must be set before the activity finishes so onDestroy does not also report a failure.
        loginSucceeded = true;
        FirstLaunchHelper.onLoginFinished(false, loginOnly, navFrom, method, isExistingUser, userCredential, 1);
        TOCBuilder.loggedIntoExistingAccount = isExistingUser;
        // method must be non-null here, since name() is called on it.
        TOCBuilder.signInMethod = method.name();
        hideProgress();
        finishWithResult(isExistingUser);
    }

    @Override
    public final void onAccountLoginError(String errorMessage) {
        hideProgress();
        showLoginError(errorMessage);
    }

    final void showProgress() {
        FlipboardActivity.ProgressDialogParams params = progressDialog().withMessage(loginOnly ? R.string.signing_in : R.string.creating_account);
        // Not cancelable, so the dialog stays up until hideProgress runs in a success or error
        // callback.
        params.cancelable = false;
        params.show();
    }

    @Override
    public final String getPageName() {
        return "account_login";
    }

    void onClickGoogleSsoButton() {
        externalLoginHelper.signIn(AccountHelper.SignInMethod.google, loginOnly);
    }

    void onClickFacebookSsoButton() {
        externalLoginHelper.signIn(AccountHelper.SignInMethod.facebook, loginOnly);
    }

    void onClickTwitterSsoButton() {
        externalLoginHelper.signIn(AccountHelper.SignInMethod.twitter, loginOnly);
    }

    void onClickWeChatSsoButton() {
        externalLoginHelper.signIn(AccountHelper.SignInMethod.wechat, loginOnly);
    }

    /**
     * Validators are cleared and re-added on each toggle so they don't pile up; login mode accepts
     * a username, so only the required check stays, and create mode adds the email format check
     * back.
     */
    void toggleLoginOnly() {
        loginOnly = !loginOnly;
        if (loginOnly) {
            toggleLink.setText(R.string.account_toggle_to_create);
            emailTitleTextView.setText(R.string.login_button_title);
            usernameOrEmailEditText.setHint(R.string.username_or_email_text_box_hint);
            usernameOrEmailEditText.clearValidators();
            usernameOrEmailEditText.addValidator(requiredValidator);
            helpLinkTextView.setVisibility(View.VISIBLE);
        } else {
            toggleLink.setText(R.string.account_toggle_to_login);
            emailTitleTextView.setText(R.string.no_ftl_new_account_title);
            usernameOrEmailEditText.setHint(R.string.new_account_username_tb_hint);
            usernameOrEmailEditText.clearValidators();
            usernameOrEmailEditText.addValidator(requiredValidator);
            usernameOrEmailEditText.addValidator(emailValidator);
            helpLinkTextView.setVisibility(View.GONE);
        }
    }

    void onClickHelpLink() {
        String helpUrl = FlipboardManager.instance.getConfig().AccountHelpURLString;
        // Does nothing when the config has no help URL.
        if (helpUrl != null) {
            FlipboardUtil.openUrl(this, FlipboardManager.instance.prepareUrl(helpUrl));
        }
    }

    void onClickEmailNext() {
        showProgress();
        // The username is trimmed but the password is not, so leading or trailing spaces stay part
        // of the password.
        final String usernameOrEmail = usernameOrEmailEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString();
        // Unlike the activity's own callback, this listener saves the credential first and, for a
        // new account, moves on to the full-name page instead of finishing.
        final AccountHelper.LoginResultListener listener = new AccountHelper.LoginResultListener() {
            @Override
            public final void onAccountLoginSuccess(AccountHelper.SignInMethod method, final boolean existingAccount, final AccountHelper.UserCredential userCredential) {
                loginSucceeded = true;
                FirstLaunchHelper.onLoginFinished(false, loginOnly, navFrom, method, existingAccount, userCredential, 1);
                // TOCBuilder is updated only in create-account mode on this path.
                if (!loginOnly) {
                    TOCBuilder.loggedIntoExistingAccount = existingAccount;
                    TOCBuilder.signInMethod = method.name();
                }
                hideProgress();
                // The finish or page change waits for onSaveComplete, so it happens after the save
                // attempt returns.
                externalLoginHelper.saveCredential(userCredential, new GoogleApiHelper.CredentialSaveResultListener() {
                    @Override
                    public final void onSaveComplete() {
                        if (existingAccount) {
                            finishWithResult(true);
                        } else {
                            viewFlipper.setInAnimation(AccountLoginActivity.this, R.anim.slide_in_right);
                            viewFlipper.setOutAnimation(AccountLoginActivity.this, R.anim.slide_out_left);
                            viewFlipper.setDisplayedChild(2);
                            fullNameEditText.post(new Runnable() {
                                @Override
                                public void run() {
                                    fullNameEditText.requestFocus();
                                    AndroidUtil.showSoftKeyboard(AccountLoginActivity.this, fullNameEditText, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public final void onAccountLoginError(String errorMessage) {
                hideProgress();
                showLoginError(errorMessage);
            }
        };

        // loginOnly picks login or account creation; both report through the same listener.
        if (loginOnly) {
            AccountHelper.login(usernameOrEmail, password, pendingCredentialId, listener);
        } else {
            AccountHelper.createAccount(usernameOrEmail, password, null, pendingCredentialId, listener);
        }
    }

    final void showLoginError(String message) {
        // A null or empty message falls back to the generic failure text.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.login_fail_message);
        }
        // Login mode shows an alert with OK and, when the config has a help URL, a Help button;
        // create mode shows a plain message.
        if (loginOnly) {
            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this)
                    .setTitle(getString(R.string.login_fail_title))
                    .setPositiveButton(R.string.ok, null);
            final String helpUrl = flipboardManager.getConfig().AccountHelpURLString;
            if (helpUrl != null) {
                builder.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FlipboardUtil.openUrl(AccountLoginActivity.this, FlipboardManager.instance.prepareUrl(helpUrl));
                    }
                });
            }
            builder.setMessage(message);
            showAlertDialog(builder);
        } else {
            DialogHandler.showMessage(this, getString(R.string.no_ftl_account_creation_error_title), message, false);
        }
    }

    void onClickDetailsNext() {
        final String fullName = fullNameEditText.getText().toString().trim();
        // The request runs on Schedulers.io() and results arrive on the main thread.
        // BindTransformer ties the subscription to this activity's lifecycle.
        Observable<UserInfo> rx = FlapClient.getClient().updateUserProfile(fullName, null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BindTransformer.bindTo(this));
        final Subscriber<UserInfo> subscriber = new SubscriberAdapter<UserInfo>() {
            @Override
            public void onCompleted() {
                // The new account already exists at this point, so the activity finishes on both
                // completion and error and a failed profile update does not block the user.
                finishWithResult(false);
            }

            @Override
            public void onError(Throwable e) {
                finishWithResult(false);
            }
        };
        rx.subscribe(subscriber);
    }

    final void finishWithResult(boolean existingAccount) {
        // The result is RESULT_OK on every path; the extra tells the caller whether an existing
        // account was used.
        setResult(Activity.RESULT_OK, new Intent().putExtra("logged_into_existing_account", existingAccount));
        finish();
    }

    void onClickEmailButton() {
        FirstLaunchHelper.onSignInMethodSelected(loginOnly, AccountHelper.SignInMethod.flipboard);
        // When requestCredentials returns false the empty form is shown directly; otherwise the
        // credential callbacks decide what follows.
        if (!externalLoginHelper.requestCredentials(loginOnly)) {
            fillCredentials(null);
        }
    }
}
