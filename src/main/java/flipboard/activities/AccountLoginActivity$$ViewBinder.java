/*
 * Looks up every view an AccountLoginActivity needs by resource id, stores each on the activity's
 * fields, and attaches debounced click listeners that call the matching activity method. It also
 * reads two theme-aware colors and an integer from resources into the activity. bind returns an
 * InnerUnbinder that keeps its own references to every clickable view, so unbind can later detach
 * their listeners and clear the activity's plain view fields. unbind works once per bind: it nulls
 * its target, and a second call throws.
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

import flipboard.app.R;

public class AccountLoginActivity$$ViewBinder<T extends AccountLoginActivity> implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is filled in step by step below, so it ends up with exactly the views that got
    // a click listener here.
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field in that message; castView then converts the plain View to the field's
    // declared ViewFlipper type.
    target.viewFlipper = finder.castView(finder.findRequiredView(source, R.id.flipper, "field 'viewFlipper'"), R.id.flipper, "field 'viewFlipper'");
    View view;
    view = finder.findRequiredView(source, R.id.google_sso_button, "field 'googleSsoButton' and method 'onClickGoogleSsoButton'");
    target.googleSsoButton = view;
    // The unbinder keeps its own copy of the same View so unbind can remove this listener without
    // reading the activity's field.
    unbinder.googleSsoButton = view;
    // Butter Knife's debouncing listener drops repeat clicks that arrive before the first one has
    // been handled, so a quick double tap calls onClickGoogleSsoButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickGoogleSsoButton();
      }
    });
    view = finder.findRequiredView(source, R.id.facebook_sso_button, "field 'facebookSsoButton' and method 'onClickFacebookSsoButton'");
    target.facebookSsoButton = view;
    unbinder.facebookSsoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickFacebookSsoButton();
      }
    });
    view = finder.findRequiredView(source, R.id.twitter_sso_button, "field 'twitterSsoButton' and method 'onClickTwitterSsoButton'");
    target.twitterSsoButton = view;
    unbinder.twitterSsoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickTwitterSsoButton();
      }
    });
    view = finder.findRequiredView(source, R.id.wechat_sso_button, "field 'weChatSsoButton' and method 'onClickWeChatSsoButton'");
    target.weChatSsoButton = view;
    unbinder.weChatSsoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickWeChatSsoButton();
      }
    });
    view = finder.findRequiredView(source, R.id.toggle_link, "field 'toggleLink' and method 'toggleLoginOnly'");
    // The target field is typed as a TextView, so the view is cast for the activity, while the
    // unbinder keeps the uncast View for listener removal.
    target.toggleLink = finder.castView(view, R.id.toggle_link, "field 'toggleLink'");
    unbinder.toggleLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.toggleLoginOnly();
      }
    });
    // These four views have no click handler, so only the activity holds them and unbind clears
    // them directly on the target.
    target.emailTitleTextView = finder.castView(finder.findRequiredView(source, R.id.title, "field 'emailTitleTextView'"), R.id.title, "field 'emailTitleTextView'");
    target.usernameOrEmailEditText = finder.castView(finder.findRequiredView(source, R.id.username_or_email, "field 'usernameOrEmailEditText'"), R.id.username_or_email, "field 'usernameOrEmailEditText'");
    target.fullNameEditText = finder.castView(finder.findRequiredView(source, R.id.full_name, "field 'fullNameEditText'"), R.id.full_name, "field 'fullNameEditText'");
    target.passwordEditText = finder.castView(finder.findRequiredView(source, R.id.password, "field 'passwordEditText'"), R.id.password, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.help_link, "field 'helpLinkTextView' and method 'onClickHelpLink'");
    target.helpLinkTextView = finder.castView(view, R.id.help_link, "field 'helpLinkTextView'");
    unbinder.helpLinkTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickHelpLink();
      }
    });
    view = finder.findRequiredView(source, R.id.next, "field 'emailNextButton' and method 'onClickEmailNext'");
    target.emailNextButton = finder.castView(view, R.id.next, "field 'emailNextButton'");
    unbinder.emailNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickEmailNext();
      }
    });
    view = finder.findRequiredView(source, R.id.details_next, "field 'detailsNextButton' and method 'onClickDetailsNext'");
    target.detailsNextButton = finder.castView(view, R.id.details_next, "field 'detailsNextButton'");
    unbinder.detailsNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickDetailsNext();
      }
    });
    // email_button has no field on the activity, so the unbinder is the only holder of this view
    // and the only place its listener can be removed.
    view = finder.findRequiredView(source, R.id.email_button, "method 'onClickEmailButton'");
    unbinder.emailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickEmailButton();
      }
    });
    // Colors are resolved against the context's theme as well as its resources, so themed color
    // resources give theme-specific values.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.enabledTextColor = Utils.getColor(res, context.getTheme(), R.color.primary_dark_text);
    target.disabledTextColor = Utils.getColor(res, context.getTheme(), R.color.primary_disabled_dark_text);
    // The full-name validator in the activity compares against this value, so it must be bound
    // before the user types a name.
    target.maxFullNameLength = res.getInteger(R.integer.full_name_max_length);
    return unbinder;
  }

  /**
   * Holds the bound activity plus every view that received a click listener, and undoes those
   * bindings in unbind.
   */
  protected static class InnerUnbinder<T extends AccountLoginActivity> implements Unbinder {
    /**
     * Set to null at the end of unbind; the null check there uses it to reject a second unbind.
     */
    private T target;

    View googleSsoButton;

    View facebookSsoButton;

    View twitterSsoButton;

    View weChatSsoButton;

    View toggleLink;

    View helpLinkTextView;

    View emailNextButton;

    View detailsNextButton;

    View emailButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Throws if unbind is called twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.viewFlipper = null;
      // Each listener is detached before the reference is dropped, so a click after unbinding no
      // longer reaches the activity's methods.
      googleSsoButton.setOnClickListener(null);
      googleSsoButton = null;
      facebookSsoButton.setOnClickListener(null);
      facebookSsoButton = null;
      twitterSsoButton.setOnClickListener(null);
      twitterSsoButton = null;
      weChatSsoButton.setOnClickListener(null);
      weChatSsoButton = null;
      toggleLink.setOnClickListener(null);
      toggleLink = null;
      target.emailTitleTextView = null;
      target.usernameOrEmailEditText = null;
      target.fullNameEditText = null;
      target.passwordEditText = null;
      helpLinkTextView.setOnClickListener(null);
      helpLinkTextView = null;
      emailNextButton.setOnClickListener(null);
      emailNextButton = null;
      detailsNextButton.setOnClickListener(null);
      detailsNextButton = null;
      emailButton.setOnClickListener(null);
      emailButton = null;
      // Dropping the target last lets every step above still reach the activity.
      this.target = null;
    }
  }
}
