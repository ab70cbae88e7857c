/*
 * Holds the listener, the read permissions to request and the callback manager that signIn
 * registers on and onActivityResult forwards results to.
 */
package flipboard.service.external;

import com.facebook.CallbackManager;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.JavaUtil;

import java.util.List;

public class FacebookApiHelper {
    /**
     * Split on commas from app config, so "a,b" yields two permissions.
     */
    final List<String> readPermissions = JavaUtil.asList(FlipboardManager.instance.getAppConfig().FacebookSingleSignOnReadPermissions.split(","));
    CallbackManager callbackManager = CallbackManager.Factory.create();
    final ExternalServiceLoginResultListener listener;

    public FacebookApiHelper(ExternalServiceLoginResultListener externalServiceLoginResultListener) {
        this.listener = externalServiceLoginResultListener;
    }
}
