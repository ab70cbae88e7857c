package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.app.R;

/**
 * Wires the layout's views, click listeners and resource values into the activity. onCreate calls
 * ButterKnife.bind after setContentView and before it touches any of these fields.
 */
public class AccountSelectionActivity$$ViewBinder<T extends AccountSelectionActivity> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, final T target, Object source) {

        final InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);

        // findRequiredView fails at bind time if an id is absent from the layout, so every view
        // listed here must exist in activity_account_selection.
        target.viewFlipper = finder.castView(finder.findRequiredView(source, R.id.flipper, "field 'viewFlipper'"), R.id.flipper, "field 'viewFlipper'");
        target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.title, "field 'titleTextView'"), R.id.title, "field 'titleTextView'");
        target.subtitleTextView = finder.castView(finder.findRequiredView(source, R.id.subtitle, "field 'subtitleTextView'"), R.id.subtitle, "field 'subtitleTextView'");
        View view = finder.findRequiredView(source, R.id.email_button, "field 'emailButton' and method 'onClickEmailButton'");
        target.emailButton = finder.castView(view, R.id.email_button, "field 'emailButton'");
        unbinder.emailButtonView = view;
        // The clickable views use DebouncingOnClickListener, which drops rapid repeat clicks, so
        // one tap starts only one sign-in or request.
        view.setOnClickListener(new AccountSelectionActivity$$ViewBinder$1(this, target));
        view = finder.findRequiredView(source, R.id.phone_button, "field 'phoneButton' and method 'onClickPhoneButton'");
        target.phoneButton = view;
        unbinder.phoneButtonView = view;
        view.setOnClickListener(new AccountSelectionActivity$$ViewBinder$2(this, target));
        view = finder.findRequiredView(source, R.id.google_sso_button, "field 'googleSsoButton' and method 'onClickGoogleSsoButton'");
        target.googleSsoButton = view;
        unbinder.googleSsoButtonView = view;
        view.setOnClickListener(new AccountSelectionActivity$$ViewBinder$3(this, target));
        view = finder.findRequiredView(source, R.id.facebook_sso_button, "field 'facebookSsoButton' and method 'onClickFacebookSsoButton'");
        target.facebookSsoButton = view;
        unbinder.facebookSsoButtonView = view;
        view.setOnClickListener(new AccountSelectionActivity$$ViewBinder$4(this, target));
        view = finder.findRequiredView(source, R.id.twitter_sso_button, "field 'twitterSsoButton' and method 'onClickTwitterSsoButton'");
        target.twitterSsoButton = view;
        unbinder.twitterSsoButtonView = view;
        view.setOnClickListener(new AccountSelectionActivity$$ViewBinder$5(this, target));
        view = finder.findRequiredView(source, R.id.wechat_sso_button, "field 'weChatSsoButton' and method 'onClickWeChatSsoButton'");
        target.weChatSsoButton = view;
        unbinder.weChatSsoButtonView = view;
        view.setOnClickListener(new AccountSelectionActivity$$ViewBinder$6(this, target));
        view = finder.findRequiredView(source, R.id.samsung_sso_button, "field 'samsungSsoButton' and method 'onClickSamsungSsoButton'");
        target.samsungSsoButton = view;
        unbinder.samsungSsoButtonView = view;
        view.setOnClickListener(new AccountSelectionActivity$$ViewBinder$7(this, target));
        // The three form fields are bound without click listeners. Their validators and text
        // watcher are added in onCreate.
        target.usernameOrEmailEditText = finder.castView(finder.findRequiredView(source, R.id.username_or_email, "field 'usernameOrEmailEditText'"), R.id.username_or_email, "field 'usernameOrEmailEditText'");
        target.fullNameEditText = finder.castView(finder.findRequiredView(source, R.id.full_name, "field 'fullNameEditText'"), R.id.full_name, "field 'fullNameEditText'");
        target.passwordEditText = finder.castView(finder.findRequiredView(source, R.id.password, "field 'passwordEditText'"), R.id.password, "field 'passwordEditText'");
        view = finder.findRequiredView(source, R.id.help_link, "field 'helpLinkTextView' and method 'onClickHelpLink'");
        target.helpLinkTextView = finder.castView(view, R.id.help_link, "field 'helpLinkTextView'");
        unbinder.helpLinkView = view;
        // The help link listener is attached the same way as the buttons.
        view.setOnClickListener(new AccountSelectionActivity$$ViewBinder$8(this, target));
        view = finder.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onClickNext'");
        target.nextButton = finder.castView(view, R.id.next, "field 'nextButton'");
        unbinder.nextButtonView = view;
        view.setOnClickListener(new AccountSelectionActivity$$ViewBinder$9(this, target));

        Context context = finder.getContext(source);
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        // Colours are resolved against the activity theme. The afterTextChanged watcher in
        // onCreate switches the Next button between them.
        target.enabledTextColor = Utils.getColor(res, theme, R.color.primary_dark_text);
        target.disabledTextColor = Utils.getColor(res, theme, R.color.primary_disabled_dark_text);
        // Read here, but used only when a full-name validator runs, which is after bind has
        // returned.
        target.fullNameMaxLength = res.getInteger(R.integer.full_name_max_length);

        return unbinder;
    }

    /**
     * Holds the target and each view that received a click listener.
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
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
            target = null;
        }
    }
}
