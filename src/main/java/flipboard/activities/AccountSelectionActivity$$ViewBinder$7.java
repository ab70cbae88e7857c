package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.AccountHelper;

/**
 * Samsung button. It is visible only on the briefing path when onCreate created the Samsung
 * helper, so clicks reach an existing helper.
 */
class AccountSelectionActivity$$ViewBinder$7 extends DebouncingOnClickListener {
  final AccountSelectionActivity$$ViewBinder this$0;
  final AccountSelectionActivity val$target;

  AccountSelectionActivity$$ViewBinder$7(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity val$target) {
    super();
    this.this$0 = this$0;
    this.val$target = val$target;
  }

  @Override
  public final void doClick(View view) {
    AccountSelectionActivity accountSelectionActivity = this.val$target;
    accountSelectionActivity.loginHelper.signIn(AccountHelper.SignInMethod.samsung, accountSelectionActivity.loginOnly);
  }
}
