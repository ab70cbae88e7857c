package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

/**
 * Help link: opens the account help URL from the config, and does nothing when none is set.
 */
class AccountSelectionActivity$$ViewBinder$8 extends DebouncingOnClickListener {
  final AccountSelectionActivity$$ViewBinder this$0;
  final AccountSelectionActivity val$target;

  AccountSelectionActivity$$ViewBinder$8(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity val$target) {
    super();
    this.this$0 = this$0;
    this.val$target = val$target;
  }

  @Override
  public final void doClick(View view) {
    String helpUrl = FlipboardManager.instance.getConfig().AccountHelpURLString;
    if (helpUrl != null) {
      FlipboardUtil.startIntent(this.val$target, FlipboardManager.instance.createUrlIntent(helpUrl));
    }
  }
}
