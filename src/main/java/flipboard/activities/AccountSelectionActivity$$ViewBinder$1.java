package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.FlipboardApplication;
import flipboard.util.AccountHelper;
import flipboard.util.FirstLaunchHelper;

/**
 * Email button: records the choice, then tries a saved credential before falling back to a blank
 * form.
 */
class AccountSelectionActivity$$ViewBinder$1 extends DebouncingOnClickListener {
  final AccountSelectionActivity$$ViewBinder this$0;
  final AccountSelectionActivity val$target;

  AccountSelectionActivity$$ViewBinder$1(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity val$target) {
    super();
    this.this$0 = this$0;
    this.val$target = val$target;
  }

  @Override
  public final void doClick(View view) {
    final AccountSelectionActivity accountSelectionActivity = this.val$target;
    FirstLaunchHelper.onSignInMethodSelected(accountSelectionActivity.loginOnly, AccountHelper.SignInMethod.flipboard);
    // The blank form opens when credential requests are skipped, or when the helper returns false.
    // Otherwise the result arrives through onCredentialReceived or onCredentialError.
    if (FlipboardApplication.skipCredentialRequest || !accountSelectionActivity.loginHelper.requestCredentials(accountSelectionActivity.loginOnly)) {
      accountSelectionActivity.showCredentialsForm((AccountHelper.UserCredential) null);
    }
  }
}
