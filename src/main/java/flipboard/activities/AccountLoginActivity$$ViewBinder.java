package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

/**
 * Binds each view by id and wires its click handler. findRequiredView fails fast when an id is
 * missing from the layout.
 */
public class AccountLoginActivity$$ViewBinder<T extends AccountLoginActivity> implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    target.viewFlipper = finder.castView(finder.findRequiredView(source, 2131886238, "field 'viewFlipper'"), 2131886238, "field 'viewFlipper'");
    View view;
    view = finder.findRequiredView(source, 2131886240, "field 'googleSsoButton' and method 'onClickGoogleSsoButton'");
    target.googleSsoButton = view;
    unbinder.googleSsoButton = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not start two
    // sign-ins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickGoogleSsoButton();
      }
    });
    view = finder.findRequiredView(source, 2131886241, "field 'facebookSsoButton' and method 'onClickFacebookSsoButton'");
    target.facebookSsoButton = view;
    unbinder.facebookSsoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickFacebookSsoButton();
      }
    });
    view = finder.findRequiredView(source, 2131886242, "field 'twitterSsoButton' and method 'onClickTwitterSsoButton'");
    target.twitterSsoButton = view;
    unbinder.twitterSsoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickTwitterSsoButton();
      }
    });
    view = finder.findRequiredView(source, 2131886243, "field 'weChatSsoButton' and method 'onClickWeChatSsoButton'");
    target.weChatSsoButton = view;
    unbinder.weChatSsoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickWeChatSsoButton();
      }
    });
    view = finder.findRequiredView(source, 2131886246, "field 'toggleLink' and method 'toggleLoginOnly'");
    // The target gets the typed view, while the unbinder keeps the same view as a plain View so
    // its listener can be cleared later.
    target.toggleLink = finder.castView(view, 2131886246, "field 'toggleLink'");
    unbinder.toggleLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.toggleLoginOnly();
      }
    });
    target.emailTitleTextView = finder.castView(finder.findRequiredView(source, 2131886247, "field 'emailTitleTextView'"), 2131886247, "field 'emailTitleTextView'");
    target.usernameOrEmailEditText = finder.castView(finder.findRequiredView(source, 2131886248, "field 'usernameOrEmailEditText'"), 2131886248, "field 'usernameOrEmailEditText'");
    target.fullNameEditText = finder.castView(finder.findRequiredView(source, 2131886244, "field 'fullNameEditText'"), 2131886244, "field 'fullNameEditText'");
    target.passwordEditText = finder.castView(finder.findRequiredView(source, 2131886249, "field 'passwordEditText'"), 2131886249, "field 'passwordEditText'");
    view = finder.findRequiredView(source, 2131886250, "field 'helpLinkTextView' and method 'onClickHelpLink'");
    target.helpLinkTextView = finder.castView(view, 2131886250, "field 'helpLinkTextView'");
    unbinder.helpLinkTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickHelpLink();
      }
    });
    view = finder.findRequiredView(source, 2131886251, "field 'emailNextButton' and method 'onClickEmailNext'");
    target.emailNextButton = finder.castView(view, 2131886251, "field 'emailNextButton'");
    unbinder.emailNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickEmailNext();
      }
    });
    view = finder.findRequiredView(source, 2131886245, "field 'detailsNextButton' and method 'onClickDetailsNext'");
    target.detailsNextButton = finder.castView(view, 2131886245, "field 'detailsNextButton'");
    unbinder.detailsNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickDetailsNext();
      }
    });
    // The email button has no field on the target. Only the unbinder holds it, so that its
    // listener can be removed.
    view = finder.findRequiredView(source, 2131886239, "method 'onClickEmailButton'");
    unbinder.emailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClickEmailButton();
      }
    });
    // Colors and the name length limit are read after the views are bound. The full-name validator
    // relies on maxFullNameLength having been set here.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.enabledTextColor = Utils.getColor(res, context.getTheme(), 2131820880);
    target.disabledTextColor = Utils.getColor(res, context.getTheme(), 2131820881);
    target.maxFullNameLength = res.getInteger(2131492883);
    return unbinder;
  }

  /**
   * Holds every view that got a click listener so unbind can detach them all.
   */
  protected static class InnerUnbinder<T extends AccountLoginActivity> implements Unbinder {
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
      // A second unbind call throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.viewFlipper = null;
      // The listener is detached before the reference is dropped, because the anonymous listener
      // captures the target and would keep it reachable from the view.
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
      // Views without click handlers only need their target field cleared.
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
      // Clearing the target last marks this unbinder as used.
      this.target = null;
    }
  }
}
