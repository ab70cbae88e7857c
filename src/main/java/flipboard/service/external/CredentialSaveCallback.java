/*
 * Reacts to the status of a credential save. The listener's onSaveComplete is called at once on
 * success, when no resolution exists, or when the resolution intent fails to send, so the caller
 * goes on whether or not the save worked. Only when a resolution UI is started is the listener
 * instead kept in the helper for the later activity result.
 */
package flipboard.service.external;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class CredentialSaveCallback implements ResultCallback {
    final GoogleApiHelper helper;
    final GoogleApiHelper.CredentialSaveResultListener listener;
    final Activity activity;

    CredentialSaveCallback(GoogleApiHelper helper,
                           GoogleApiHelper.CredentialSaveResultListener listener,
                           Activity activity) {
        this.helper = helper;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void onResult(Result result) {
        Status status = (Status) result;
        if (status.isSuccess()) {
            listener.onSaveComplete();
        } else {
            if (status.hasResolution()) {
                try {
                    // Stored before launching so it is in place when the result arrives under
                    // saveRequestCode.
                    helper.saveResultListener = listener;
                    status.startResolutionForResult(activity, helper.saveRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    listener.onSaveComplete();
                }
            } else {
                listener.onSaveComplete();
            }
        }
    }
}
