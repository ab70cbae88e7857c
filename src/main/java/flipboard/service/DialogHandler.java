/*
 * Builds a one-button alert on the given activity and shows it, optionally closing that activity
 * once the alert goes away.
 */
package flipboard.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Plain message dialogs. */
public class DialogHandler {

    /** Shows title and message with an OK button; with finishActivity the activity closes once it is dismissed. */
    public static void showMessage(final Activity activity, String title, String message, boolean finishActivity) {
        // An activity that is already finishing gets no dialog: nothing is shown, and with
        // finishActivity nothing further is closed.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (finishActivity) {
            // A dismiss listener fires for the OK button, for back and for a touch outside alike,
            // so every way of closing the dialog ends the activity.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        builder.show();
    }
}
