package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.AccountHelper;

/**
 * WeChat button. It is hidden in onCreate when the helper reports WeChat unavailable, so clicks
 * arrive only when it is available.
 */
class AccountSelectionActivity$$ViewBinder$6 extends DebouncingOnClickListener {
  final AccountSelectionActivity$$ViewBinder this$0;
  final AccountSelectionActivity val$target;

  AccountSelectionActivity$$ViewBinder$6(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity val$target) {
    super();
    this.this$0 = this$0;
    this.val$target = val$target;
  }

  @Override
  public final void doClick(View view) {
    AccountSelectionActivity accountSelectionActivity = this.val$target;
    accountSelectionActivity.loginHelper.signIn(AccountHelper.SignInMethod.wechat, accountSelectionActivity.loginOnly);
  }
}
