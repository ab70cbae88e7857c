/*
 * A screen where the user picks a sign-in method, or fills in a username or email, a password and,
 * when creating an account, a full name. onCreate reads the mode flags from the intent, sets the
 * texts, hides the buttons of services that cannot be used, and adds validators that gate the next
 * button. The view flipper shows child 0 for the method choice and child 1 for the form.
 * showCredentialsForm moves to the form and back returns from it. External service tokens and
 * received credentials go to AccountHelper with this activity as listener, and success saves the
 * credential before returning a result or restarting the launch screen.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.validation.METValidator;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextWatcherAdapter;
import flipboard.gui.IconButton;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.ConfigFirstLaunch;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.external.AccountKitApiHelper;
import flipboard.service.external.ExternalServiceLoginHelper;
import flipboard.service.external.ExternalServiceLoginResultListener;
import flipboard.service.external.GoogleApiHelper;
import flipboard.service.external.SamsungHelper;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.AccountHelper;
import flipboard.util.FirstLaunchHelper;
import flipboard.util.FlipboardUtil;
import flipboard.util.TOCBuilder;

public class AccountSelectionActivity extends FlipboardActivity implements ExternalServiceLoginResultListener,
        GoogleApiHelper.CredentialResultListener, AccountHelper.LoginResultListener {

    /**
     * true means logging into an existing account and false means creating one. It defaults to
     * true when the intent has no such extra.
     */
    boolean loginOnly;
    /**
     * When set, navFrom becomes "briefing", and on success the activity finishes with a result
     * instead of restarting the launch screen.
     */
    boolean initializedFromBriefing;
    boolean inFirstLaunch;
    String navFrom;

    /**
     * Only sent back to the caller in create mode, unchanged.
     */
    String inviteCode;
    /**
     * Set only in onAccountLoginSuccess, and read by onDestroy.
     */
    boolean signInCompleted;
    /**
     * Holds the id of the credential the form was prefilled from, and is null for a blank form. It
     * is passed to both login and createAccount.
     */
    String savedCredentialId;

    int enabledTextColor;
    int disabledTextColor;
    int fullNameMaxLength;

    ViewFlipper viewFlipper;
    TextView titleTextView;
    TextView subtitleTextView;
    IconButton emailButton;
    View phoneButton;
    View googleSsoButton;
    View facebookSsoButton;
    View twitterSsoButton;
    View weChatSsoButton;
    View samsungSsoButton;

    FLEditText usernameOrEmailEditText;
    FLEditText fullNameEditText;
    FLEditText passwordEditText;
    TextView helpLinkTextView;
    IconButton nextButton;

    ExternalServiceLoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.shouldSetStatusBarColor = false;
        setContentView(R.layout.activity_account_selection);
        // Must follow setContentView, because the binder looks up its views in the layout that was
        // just set.
        ButterKnife.bind(this);

        final Intent intent = getIntent();
        loginOnly = intent.getBooleanExtra("extra_login_only", true);
        initializedFromBriefing = intent.getBooleanExtra("extra_initialized_from_briefing", false);
        inFirstLaunch = intent.getBooleanExtra("in_first_launch", false);
        navFrom = initializedFromBriefing ? "briefing" : intent.getStringExtra("extra_nav_from");
        inviteCode = intent.getStringExtra("extra_invite");

        if (loginOnly) {
            titleTextView.setText(R.string.login_button_title);
            subtitleTextView.setVisibility(View.GONE);
            nextButton.setText(R.string.login_button_title);
        } else {
            titleTextView.setText(R.string.no_ftl_new_account_title);
            subtitleTextView.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.button_create_account);
        }

        // Created before the button setup below, since each of its setUp calls decides whether a
        // button stays visible.
        loginHelper = new ExternalServiceLoginHelper(this, initializedFromBriefing, this);

        // Account kit is used only in login mode, when the helper is not in sign-up mode and the
        // global disable flag is off. Otherwise the phone button is hidden and the email button's
        // margins are cleared.
        boolean useAccountKit = loginOnly && !loginHelper.signUpMode && !FlipboardManager.accountKitDisabled;
        if (useAccountKit) {
            loginHelper.accountKitHelper = new AccountKitApiHelper(loginHelper.activity, loginHelper.resultListener);
        }
        if (!useAccountKit) {
            emailButton.setCenterIconAndTextTogether(false);
            phoneButton.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) emailButton.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        // Each setUp call returns false when that service cannot be used, and its button is then
        // hidden.
        if (!loginHelper.setUpGoogle(132, this)) {
            googleSsoButton.setVisibility(View.GONE);
        }
        if (!loginHelper.setUpFacebook()) {
            facebookSsoButton.setVisibility(View.GONE);
        }
        if (!loginHelper.setUpTwitter()) {
            twitterSsoButton.setVisibility(View.GONE);
        }
        if (!loginHelper.setUpWeChat()) {
            weChatSsoButton.setVisibility(View.GONE);
        }
        // This service is offered only in sign-up mode and only when its account app is installed.
        // Its helper is created only in that case.
        boolean useSamsung = loginHelper.signUpMode && SamsungHelper.isAccountAppInstalled(loginHelper.activity);
        if (useSamsung) {
            loginHelper.samsungHelper = new SamsungHelper(loginHelper.resultListener);
        }
        if (!useSamsung) {
            samsungSsoButton.setVisibility(View.GONE);
        }

        // Starts disabled. The watcher enables it only when all three fields report isTextValid,
        // and recolors its text to match.
        nextButton.setEnabled(false);
        FLTextWatcherAdapter textWatcher = new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = usernameOrEmailEditText.isTextValid() &&
                        passwordEditText.isTextValid() &&
                        fullNameEditText.isTextValid();
                nextButton.setEnabled(enabled);
                final int textColor = enabled ? enabledTextColor : disabledTextColor;
                nextButton.setTextColor(textColor);
            }
        };

        // The full-name field gets this watcher only in create mode.
        usernameOrEmailEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);

        // One instance is shared by several fields. It trims the text, so whitespace-only input
        // fails, and it ignores the isEmpty flag.
        METValidator nonEmptyValidator = new METValidator(getString(R.string.required_field)) {
            @Override
            public final boolean isValid(CharSequence text, boolean isEmpty) {
                return text.toString().trim().length() > 0;
            }
        };
        usernameOrEmailEditText.addValidator(nonEmptyValidator);
        passwordEditText.addValidator(nonEmptyValidator).addValidator(new METValidator(getString(R.string.account_minimum_password)) {
            @Override
            public final boolean isValid(CharSequence text, boolean isEmpty) {
                // Raw length, without trimming. A 5-character password fails and 6 characters
                // pass. Six spaces pass this check but fail the non-empty check.
                return text.length() >= 6;
            }
        });

        if (loginOnly) {
            usernameOrEmailEditText.setHint(R.string.username_or_email_text_box_hint);
            fullNameEditText.setVisibility(View.GONE);
            helpLinkTextView.setPaintFlags(helpLinkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            helpLinkTextView.setVisibility(View.VISIBLE);
        } else {
            usernameOrEmailEditText.setHint(R.string.new_account_username_tb_hint);
            // The email pattern is enforced only in create mode, so login mode also accepts a
            // plain username.
            usernameOrEmailEditText.addValidator(new RegexpValidator(
                    getString(R.string.invalid_email_address), Patterns.EMAIL_ADDRESS.pattern()));
            fullNameEditText.addTextChangedListener(textWatcher);
            fullNameEditText.addValidator(nonEmptyValidator).addValidator(new METValidator(getString(R.string.maximum_char)) {
                @Override
                public final boolean isValid(CharSequence text, boolean isEmpty) {
                    // Counts untrimmed characters against the resource limit. With a limit of 30,
                    // 31 characters fail even if some of them are spaces.
                    return text.length() <= fullNameMaxLength;
                }
            });
            helpLinkTextView.setVisibility(View.GONE);
        }
        usernameOrEmailEditText.setFloatingLabelText(null);

        // Paired with onLoginFinished: onDestroy reports an exit with 0 when sign-in never
        // finished, and onAccountLoginSuccess reports one with 1.
        FirstLaunchHelper.onLoginStarted(inFirstLaunch, loginOnly, navFrom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // signInCompleted is set in onAccountLoginSuccess before it reports, so each visit records
        // only one exit.
        if (!signInCompleted) {
            FirstLaunchHelper.onLoginFinished(inFirstLaunch, loginOnly, navFrom, null, false, null, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // On the form, back returns to the method choice with reversed slide animations instead of
        // leaving the screen.
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setInAnimation(this, R.anim.slide_in_left);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_right);
            viewFlipper.setDisplayedChild(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the login helper can finish sign-in flows that ran in another activity.
        loginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onLoginSuccess(String service, String token, String extra) {
        showProgressDialog();
        // An external service returned a token, and it is exchanged for an account in the current
        // mode. The progress dialog is shown first, because the exchange reports back through
        // onAccountLoginSuccess or onAccountLoginError.
        AccountHelper.loginWithService(service, token, extra, loginOnly, this);
    }

    @Override
    public final void onLoginError(String reason) {
        // External errors reuse the same error display as account errors.
        onAccountLoginError(reason);
    }

    @Override
    public final void onCredentialReceived(AccountHelper.UserCredential userCredential) {
        showProgressDialog();
        // A received credential logs in directly, without showing the form.
        AccountHelper.loginWithCredential(userCredential, this);
    }

    @Override
    public final void onCredentialError(AccountHelper.UserCredential userCredential) {
        // Opens the form prefilled with the credential so the user can correct it.
        showCredentialsForm(userCredential);
    }

    @Override
    public final void onAccountLoginSuccess(final AccountHelper.SignInMethod signInMethod,
                                      final boolean loggedIntoExistingAccount,
                                      final AccountHelper.UserCredential userCredential) {
        // Set before any other step, so a destroy that happens while the credential is being saved
        // does not report a second finish.
        signInCompleted = true;
        FirstLaunchHelper.onLoginFinished(inFirstLaunch, loginOnly, navFrom, signInMethod, loggedIntoExistingAccount, userCredential, 1);
        // The TOCBuilder fields are written only in create mode.
        if (!loginOnly) {
            TOCBuilder.loggedIntoExistingAccount = loggedIntoExistingAccount;
        }

        final FlipboardManager flipboardManager = FlipboardManager.instance;
        hideProgress();
        if (!loginOnly) {
            TOCBuilder.signInMethod = signInMethod.name();
            // Only the create flow that started from the briefing prepares and applies the
            // first-launch config. A null config is skipped.
            if (initializedFromBriefing) {
                flipboardManager.prepareFirstLaunchConfig();
                ConfigFirstLaunch configFirstLaunch = flipboardManager.getFirstLaunchConfig();
                if (configFirstLaunch != null) {
                    flipboardManager.firstLaunchHandler.applyConfig(configFirstLaunch, 0, "briefing_default");
                }
            }
        }

        // Navigation waits for the save to complete, so the activity stays open until
        // onSaveComplete runs.
        loginHelper.saveCredential(userCredential, new GoogleApiHelper.CredentialSaveResultListener() {
            @Override
            public final void onSaveComplete() {
                // The briefing flow returns only the existing-account flag, the login flow
                // restarts the launch screen, and the create flow also returns the invite code.
                if (initializedFromBriefing) {
                    setResult(Activity.RESULT_OK, new Intent()
                            .putExtra("logged_into_existing_account", loggedIntoExistingAccount));
                    finish();
                } else if (loginOnly) {
                    Intent intent = LaunchActivity.createIntent(AccountSelectionActivity.this);
                    // NEW_TASK together with CLEAR_TASK starts the launch activity in a fresh task
                    // and clears the current one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    setResult(Activity.RESULT_OK, new Intent()
                            .putExtra("extra_invite", inviteCode)
                            .putExtra("logged_into_existing_account", loggedIntoExistingAccount));
                    finish();
                }
            }
        });
    }

    @Override
    public final void onAccountLoginError(String message) {
        hideProgress();
        // A null or empty message falls back to the generic login failure text.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.login_fail_message);
        }
        // Login mode shows an alert that gains a help button only when the config has a help URL.
        // Create mode shows a plain message through DialogHandler.
        if (loginOnly) {
            FLAlertDialog.Builder alertBuilder = new FLAlertDialog.Builder(this)
                    .setTitle(getString(R.string.login_fail_title))
                    .setPositiveButton(R.string.ok, null);
            final String helpUrl = flipboardManager.getConfig().AccountHelpURLString;
            if (helpUrl != null) {
                alertBuilder.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlipboardUtil.startIntent(AccountSelectionActivity.this, FlipboardManager.instance.createUrlIntent(helpUrl));
                    }
                });
            }
            alertBuilder.setMessage(message);
            showAlertDialog(alertBuilder);
        } else {
            DialogHandler.showMessage(this, getString(R.string.no_ftl_account_creation_error_title), message, false);
        }
    }

    /**
     * Not cancelable, so the request cannot be left running behind a dismissed dialog.
     * onAccountLoginSuccess and onAccountLoginError dismiss it.
     */
    final void showProgressDialog() {
        ProgressDialogParams params = progressDialog().withMessage(loginOnly ? R.string.signing_in : R.string.creating_account);
        params.cancelable = false;
        params.show();
    }

    final void showCredentialsForm(AccountHelper.UserCredential userCredential) {
        // A credential fills the fields and records its id. Without one, every field and the id
        // are cleared, so nothing is kept from an earlier attempt.
        if (userCredential != null) {
            savedCredentialId = userCredential.id;
            usernameOrEmailEditText.setText(userCredential.username);
            fullNameEditText.setText(userCredential.fullName);
            passwordEditText.setText(userCredential.password);
        } else {
            savedCredentialId = null;
            usernameOrEmailEditText.setText(null);
            fullNameEditText.setText(null);
            passwordEditText.setText(null);
        }
        // An empty username after the fill is replaced by the default email from FlipboardUtil.
        if (TextUtils.isEmpty(usernameOrEmailEditText.getText())) {
            usernameOrEmailEditText.setText(FlipboardUtil.getDefaultEmail(this));
        }
        // Clears any errors left from an earlier attempt before the form is shown.
        usernameOrEmailEditText.setError(null);
        fullNameEditText.setError(null);
        passwordEditText.setError(null);

        viewFlipper.setInAnimation(this, R.anim.slide_in_right);
        viewFlipper.setOutAnimation(this, R.anim.slide_out_left);
        viewFlipper.setDisplayedChild(1);

        // Focus the first field that still needs input
        final boolean hasUsernameOrEmail = !TextUtils.isEmpty(usernameOrEmailEditText.getText());
        final boolean hasFullName = !TextUtils.isEmpty(fullNameEditText.getText());
        final View focusView;
        // In login mode with a username present, focus goes to the password. In create mode with a
        // username but no full name, it goes to the full name.
        if (!hasUsernameOrEmail) {
            focusView = usernameOrEmailEditText;
        } else if (loginOnly || hasFullName) {
            focusView = passwordEditText;
        } else {
            focusView = fullNameEditText;
        }

        // Posted so focus and the keyboard are requested on a later pass of the UI thread, after
        // the flip to the form has been applied.
        focusView.post(new Runnable() {
            @Override
            public void run() {
                focusView.requestFocus();
                AndroidUtil.showSoftKeyboard(AccountSelectionActivity.this, focusView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public final String getPageName() {
        return "account_selection";
    }
}
