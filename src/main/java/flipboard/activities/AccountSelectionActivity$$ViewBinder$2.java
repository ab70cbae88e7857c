package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.AccountHelper;

/**
 * Phone button. It is visible only when onCreate set up the account-kit helper, so signIn is
 * reached only in that case.
 */
class AccountSelectionActivity$$ViewBinder$2 extends DebouncingOnClickListener {
  final AccountSelectionActivity$$ViewBinder this$0;
  final AccountSelectionActivity val$target;

  AccountSelectionActivity$$ViewBinder$2(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity val$target) {
    super();
    this.this$0 = this$0;
    this.val$target = val$target;
  }

  @Override
  public final void doClick(View view) {
    // loginOnly tells the helper whether to sign in or create an account.
    AccountSelectionActivity accountSelectionActivity = this.val$target;
    accountSelectionActivity.loginHelper.signIn(AccountHelper.SignInMethod.facebookaccountkit, accountSelectionActivity.loginOnly);
  }
}
