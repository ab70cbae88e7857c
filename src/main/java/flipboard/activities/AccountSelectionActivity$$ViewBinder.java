/*
 * Binds AccountSelectionActivity's views, resource values and click handlers, and later releases
 * them. bind looks up each required view by id, casts it where the field has a narrower type, and
 * records every clickable view in an InnerUnbinder. It then attaches one DebouncingOnClickListener
 * subclass per button, and each one forwards the click to the activity's loginHelper, its form
 * logic or AccountHelper. Two colors and one integer are then read from resources into activity
 * fields. The returned unbinder detaches the listeners and clears the fields, and a second unbind
 * call throws.
 */
package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AccountHelper;
import flipboard.util.FirstLaunchHelper;
import flipboard.util.FlipboardUtil;

/**
 * Generic over the activity type, so a subclass of AccountSelectionActivity can reuse these
 * bindings. bind must run after the activity's layout is set, because every lookup goes through
 * findRequiredView, which fails when an id is absent.
 */
public class AccountSelectionActivity$$ViewBinder<T extends AccountSelectionActivity> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, final T target, Object source) {

        // Created first so each clickable view can be recorded in it as it is bound. unbind needs
        // those references to detach the listeners.
        final InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);

        // castView checks the found view against the field's declared type. The description string
        // only names the field in the failure message.
        target.viewFlipper = finder.castView(finder.findRequiredView(source, R.id.flipper, "field 'viewFlipper'"), R.id.flipper, "field 'viewFlipper'");
        target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.title, "field 'titleTextView'"), R.id.title, "field 'titleTextView'");
        target.subtitleTextView = finder.castView(finder.findRequiredView(source, R.id.subtitle, "field 'subtitleTextView'"), R.id.subtitle, "field 'subtitleTextView'");
        // One lookup serves both the field and the click handler, so its description names both.
        View view = finder.findRequiredView(source, R.id.email_button, "field 'emailButton' and method 'onClickEmailButton'");
        target.emailButton = finder.castView(view, R.id.email_button, "field 'emailButton'");
        unbinder.emailButtonView = view;
        view.setOnClickListener(new EmailButtonClick(target));
        view = finder.findRequiredView(source, R.id.phone_button, "field 'phoneButton' and method 'onClickPhoneButton'");
        // phoneButton is declared as a plain View, so it is assigned without a cast. The same
        // holds for the single-sign-on buttons below.
        target.phoneButton = view;
        unbinder.phoneButtonView = view;
        view.setOnClickListener(new PhoneButtonClick(target));
        view = finder.findRequiredView(source, R.id.google_sso_button, "field 'googleSsoButton' and method 'onClickGoogleSsoButton'");
        target.googleSsoButton = view;
        unbinder.googleSsoButtonView = view;
        view.setOnClickListener(new GoogleSsoButtonClick(target));
        view = finder.findRequiredView(source, R.id.facebook_sso_button, "field 'facebookSsoButton' and method 'onClickFacebookSsoButton'");
        target.facebookSsoButton = view;
        unbinder.facebookSsoButtonView = view;
        view.setOnClickListener(new FacebookSsoButtonClick(target));
        view = finder.findRequiredView(source, R.id.twitter_sso_button, "field 'twitterSsoButton' and method 'onClickTwitterSsoButton'");
        target.twitterSsoButton = view;
        unbinder.twitterSsoButtonView = view;
        view.setOnClickListener(new TwitterSsoButtonClick(target));
        view = finder.findRequiredView(source, R.id.wechat_sso_button, "field 'weChatSsoButton' and method 'onClickWeChatSsoButton'");
        target.weChatSsoButton = view;
        unbinder.weChatSsoButtonView = view;
        view.setOnClickListener(new WeChatSsoButtonClick(target));
        view = finder.findRequiredView(source, R.id.samsung_sso_button, "field 'samsungSsoButton' and method 'onClickSamsungSsoButton'");
        target.samsungSsoButton = view;
        unbinder.samsungSsoButtonView = view;
        view.setOnClickListener(new SamsungSsoButtonClick(target));
        target.usernameOrEmailEditText = finder.castView(finder.findRequiredView(source, R.id.username_or_email, "field 'usernameOrEmailEditText'"), R.id.username_or_email, "field 'usernameOrEmailEditText'");
        target.fullNameEditText = finder.castView(finder.findRequiredView(source, R.id.full_name, "field 'fullNameEditText'"), R.id.full_name, "field 'fullNameEditText'");
        target.passwordEditText = finder.castView(finder.findRequiredView(source, R.id.password, "field 'passwordEditText'"), R.id.password, "field 'passwordEditText'");
        view = finder.findRequiredView(source, R.id.help_link, "field 'helpLinkTextView' and method 'onClickHelpLink'");
        target.helpLinkTextView = finder.castView(view, R.id.help_link, "field 'helpLinkTextView'");
        unbinder.helpLinkView = view;
        view.setOnClickListener(new HelpLinkClick(target));
        view = finder.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onClickNext'");
        target.nextButton = finder.castView(view, R.id.next, "field 'nextButton'");
        unbinder.nextButtonView = view;
        view.setOnClickListener(new NextButtonClick(target));

        // Resources are read after the views, through the context of the same source.
        // enabledTextColor and disabledTextColor feed the activity's text watcher, and
        // fullNameMaxLength feeds its full-name length validator.
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        // Utils.getColor takes the theme as well as the resources, so the colors resolve against
        // the activity's theme.
        target.enabledTextColor = Utils.getColor(res, theme, R.color.primary_dark_text);
        target.disabledTextColor = Utils.getColor(res, theme, R.color.primary_disabled_dark_text);
        target.fullNameMaxLength = res.getInteger(R.integer.full_name_max_length);

        return unbinder;
    }

    /**
     * Each click class keeps a strong reference to the activity until unbind removes it from its
     * view. The debouncing base drops a click that follows right after another one, so a double
     * tap cannot start two sign-ins.
     */
    private static final class EmailButtonClick extends DebouncingOnClickListener {
        final AccountSelectionActivity target;

        EmailButtonClick(AccountSelectionActivity target) {
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            // The chosen method is recorded before anything else. The form is shown blank here
            // only when the skip flag is set or requestCredentials returns false. When
            // requestCredentials returns true, the form is not shown by this click.
            FirstLaunchHelper.onSignInMethodSelected(target.loginOnly, AccountHelper.SignInMethod.flipboard);
            // Short-circuit order matters: while skipCredentialRequest is true, requestCredentials
            // is never called at all.
            if (FlipboardApplication.skipCredentialRequest || !target.loginHelper.requestCredentials(target.loginOnly)) {
                target.showCredentialsForm(null);
            }
        }
    }

    private static final class PhoneButtonClick extends DebouncingOnClickListener {
        final AccountSelectionActivity target;

        PhoneButtonClick(AccountSelectionActivity target) {
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            // Passes the account-kit sign-in method and the current loginOnly mode to
            // loginHelper.signIn.
            target.loginHelper.signIn(AccountHelper.SignInMethod.facebookaccountkit, target.loginOnly);
        }
    }

    private static final class GoogleSsoButtonClick extends DebouncingOnClickListener {
        final AccountSelectionActivity target;

        GoogleSsoButtonClick(AccountSelectionActivity target) {
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            // Like the other single-sign-on click classes, this one differs only in the
            // SignInMethod it passes, and loginOnly is read at click time.
            target.loginHelper.signIn(AccountHelper.SignInMethod.google, target.loginOnly);
        }
    }

    private static final class FacebookSsoButtonClick extends DebouncingOnClickListener {
        final AccountSelectionActivity target;

        FacebookSsoButtonClick(AccountSelectionActivity target) {
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            target.loginHelper.signIn(AccountHelper.SignInMethod.facebook, target.loginOnly);
        }
    }

    private static final class TwitterSsoButtonClick extends DebouncingOnClickListener {
        final AccountSelectionActivity target;

        TwitterSsoButtonClick(AccountSelectionActivity target) {
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            target.loginHelper.signIn(AccountHelper.SignInMethod.twitter, target.loginOnly);
        }
    }

    private static final class WeChatSsoButtonClick extends DebouncingOnClickListener {
        final AccountSelectionActivity target;

        WeChatSsoButtonClick(AccountSelectionActivity target) {
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            target.loginHelper.signIn(AccountHelper.SignInMethod.wechat, target.loginOnly);
        }
    }

    private static final class SamsungSsoButtonClick extends DebouncingOnClickListener {
        final AccountSelectionActivity target;

        SamsungSsoButtonClick(AccountSelectionActivity target) {
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            target.loginHelper.signIn(AccountHelper.SignInMethod.samsung, target.loginOnly);
        }
    }

    /**
     * Help link: opens the account help URL from the config, and does nothing when none is set.
     */
    private static final class HelpLinkClick extends DebouncingOnClickListener {
        final AccountSelectionActivity target;

        HelpLinkClick(AccountSelectionActivity target) {
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            // The config is read on every click rather than at bind time, so a URL set after
            // binding is still used.
            String helpUrl = FlipboardManager.instance.getConfig().AccountHelpURLString;
            if (helpUrl != null) {
                FlipboardUtil.startIntent(target, FlipboardManager.instance.createUrlIntent(helpUrl));
            }
        }
    }

    private static final class NextButtonClick extends DebouncingOnClickListener {
        final AccountSelectionActivity target;

        NextButtonClick(AccountSelectionActivity target) {
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            // Shown before the request starts. onAccountLoginSuccess or onAccountLoginError dismisses it.
            target.showProgressDialog();
            // The username and full name are trimmed, but the password is sent as typed, so its
            // leading and trailing spaces stay part of it.
            String usernameOrEmail = target.usernameOrEmailEditText.getText().toString().trim();
            String fullName = target.fullNameEditText.getText().toString().trim();
            String password = target.passwordEditText.getText().toString();
            // loginOnly picks between login and createAccount, and only createAccount receives the
            // full name. The activity is passed as the result listener, and savedCredentialId is
            // null unless the form was prefilled from a credential.
            if (target.loginOnly) {
                AccountHelper.login(usernameOrEmail, password, target.savedCredentialId, target);
            } else {
                AccountHelper.createAccount(usernameOrEmail, password, fullName, target.savedCredentialId, target);
            }
        }
    }

    /**
     * Keeps its own references to the clickable views, because the activity's fields are nulled
     * during unbind. The target field becoming null marks the bindings as cleared.
     */
    protected static class InnerUnbinder<T extends AccountSelectionActivity> implements Unbinder {
        private T target;

        View emailButtonView;
        View phoneButtonView;
        View googleSsoButtonView;
        View facebookSsoButtonView;
        View twitterSsoButtonView;
        View weChatSsoButtonView;
        View samsungSsoButtonView;

        View nextButtonView;
        View helpLinkView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind call fails here rather than with a NullPointerException further
            // down.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // Views without a listener only need their activity field cleared.
            target.viewFlipper = null;
            target.titleTextView = null;
            target.subtitleTextView = null;
            // Each listener is detached before its view is dropped, since the listener holds the target.
            emailButtonView.setOnClickListener(null);
            emailButtonView = null;
            target.emailButton = null;
            phoneButtonView.setOnClickListener(null);
            phoneButtonView = null;
            target.phoneButton = null;
            googleSsoButtonView.setOnClickListener(null);
            googleSsoButtonView = null;
            target.googleSsoButton = null;
            facebookSsoButtonView.setOnClickListener(null);
            facebookSsoButtonView = null;
            target.facebookSsoButton = null;
            twitterSsoButtonView.setOnClickListener(null);
            twitterSsoButtonView = null;
            target.twitterSsoButton = null;
            weChatSsoButtonView.setOnClickListener(null);
            weChatSsoButtonView = null;
            target.weChatSsoButton = null;
            samsungSsoButtonView.setOnClickListener(null);
            samsungSsoButtonView = null;
            target.samsungSsoButton = null;
            target.usernameOrEmailEditText = null;
            target.fullNameEditText = null;
            target.passwordEditText = null;
            helpLinkView.setOnClickListener(null);
            helpLinkView = null;
            target.helpLinkTextView = null;
            nextButtonView.setOnClickListener(null);
            nextButtonView = null;
            target.nextButton = null;
            // Set to null last, so the guard above rejects any later call.
            target = null;
        }
    }
}
