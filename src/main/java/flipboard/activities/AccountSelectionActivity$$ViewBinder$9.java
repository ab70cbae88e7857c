package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.AccountHelper;

/**
 * Next button. It submits the credentials form, signing in or creating an account according to
 * loginOnly.
 */
class AccountSelectionActivity$$ViewBinder$9 extends DebouncingOnClickListener {
  final AccountSelectionActivity$$ViewBinder this$0;
  final AccountSelectionActivity val$target;

  AccountSelectionActivity$$ViewBinder$9(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity val$target) {
    super();
    this.this$0 = this$0;
    this.val$target = val$target;
  }

  @Override
  public final void doClick(View view) {
    AccountSelectionActivity accountSelectionActivity = this.val$target;
    // Shown before the request starts. onAccountLoginSuccess or onAccountLoginError dismisses it.
    accountSelectionActivity.showProgressDialog();
    // Username and full name are trimmed, but the password is sent exactly as typed, spaces
    // included.
    String usernameOrEmail = accountSelectionActivity.usernameOrEmailEditText.getText().toString().trim();
    String fullName = accountSelectionActivity.fullNameEditText.getText().toString().trim();
    String password = accountSelectionActivity.passwordEditText.getText().toString();
    if (accountSelectionActivity.loginOnly) {
      // savedCredentialId is null unless the form was filled from a saved credential.
      AccountHelper.login(usernameOrEmail, password, accountSelectionActivity.savedCredentialId, accountSelectionActivity);
    } else {
      AccountHelper.createAccount(usernameOrEmail, password, fullName, accountSelectionActivity.savedCredentialId, accountSelectionActivity);
    }
  }
}
