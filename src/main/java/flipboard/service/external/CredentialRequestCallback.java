/*
 * Handles the asynchronous answer to a saved-credential request. A successful result becomes an
 * AccountHelper.UserCredential handed to the callback; a failure either launches the Play services
 * resolution UI on the given activity or reports that no credential exists. When the resolution
 * starts, the callback gets no call here, and the outcome comes back through the activity's
 * onActivityResult with requestCode.
 */
package flipboard.service.external;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import flipboard.util.AccountHelper;

class CredentialRequestCallback implements ResultCallback {
    final GoogleApiHelper helper;
    final GoogleApiHelper.CredentialResultCallback callback;
    final Activity activity;
    final int requestCode;

    CredentialRequestCallback(GoogleApiHelper helper,
                              GoogleApiHelper.CredentialResultCallback callback,
                              Activity activity, int requestCode) {
        this.helper = helper;
        this.callback = callback;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onResult(Result result) {
        // The cast expects this callback to be registered on a credential request; any other
        // Result type throws ClassCastException.
        CredentialRequestResult crResult = (CredentialRequestResult) result;
        if (crResult.getStatus().isSuccess()) {
            Credential credential = crResult.getCredential();
            // The first id token's value, if any, becomes the fourth constructor argument; with an
            // empty list that argument is null.
            String phoneNumber = credential.idTokens.isEmpty() ? null : credential.idTokens.get(0).idToken;
            callback.onCredentialFound(new AccountHelper.UserCredential(credential.id, credential.name, credential.password, phoneNumber, true));
        } else {
            // Status code 6 means a resolution is required; try to resolve the request.
            Status status = crResult.getStatus();
            if (status.statusCode == 6) {
                try {
                    status.startResolutionForResult(activity, requestCode);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent can't be sent, the request ends as if no credential
                    // existed.
                    callback.onNoCredential();
                }
            } else {
                callback.onNoCredential();
            }
        }
    }
}
