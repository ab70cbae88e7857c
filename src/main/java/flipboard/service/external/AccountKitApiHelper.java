/*
 * Initializes Account Kit with the application context and keeps the request code and listener
 * used by the login helper's Account Kit sign-in and result handling.
 */
package flipboard.service.external;

import android.content.Context;

import com.facebook.accountkit.AccountKit;

public class AccountKitApiHelper {
    final int requestCode;
    final ExternalServiceLoginResultListener listener;

    public AccountKitApiHelper(Context context, ExternalServiceLoginResultListener listener) {
        AccountKit.initialize(context.getApplicationContext());
        this.requestCode = 131;
        this.listener = listener;
    }
}
