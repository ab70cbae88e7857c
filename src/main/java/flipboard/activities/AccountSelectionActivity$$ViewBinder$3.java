package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.AccountHelper;

/**
 * Google button. It is hidden when initGoogleSignIn fails in onCreate, so clicks arrive only after
 * setup succeeded.
 */
class AccountSelectionActivity$$ViewBinder$3 extends DebouncingOnClickListener {
  final AccountSelectionActivity$$ViewBinder this$0;
  final AccountSelectionActivity val$target;

  AccountSelectionActivity$$ViewBinder$3(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity val$target) {
    super();
    this.this$0 = this$0;
    this.val$target = val$target;
  }

  @Override
  public final void doClick(View view) {
    AccountSelectionActivity accountSelectionActivity = this.val$target;
    accountSelectionActivity.loginHelper.signIn(AccountHelper.SignInMethod.google, accountSelectionActivity.loginOnly);
  }
}
