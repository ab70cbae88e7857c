/*
 * Bridges a saved-credential lookup to the helper's CredentialResultListener, falling back to the
 * account hint picker when nothing is saved.
 */
package flipboard.service.external;

import android.app.Activity;

import flipboard.util.AccountHelper;

class ForwardingCredentialCallback implements GoogleApiHelper.CredentialResultCallback {
    final GoogleApiHelper helper;
    final Activity activity;

    ForwardingCredentialCallback(GoogleApiHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onCredentialFound(AccountHelper.UserCredential credential) {
        credential.fromSavedCredential = true;
        helper.credentialListener.onCredentialReceived(credential);
    }

    @Override
    public final void onNoCredential() {
        // The picker is shown without an add-account button; only when it can't be launched is an
        // error with a null credential reported.
        if (!helper.requestCredentialHint(activity, false, helper.hintRequestCode)) {
            helper.credentialListener.onCredentialError(null);
        }
    }
}
