package flipboard.service.external;

import android.content.Context;
import android.content.Intent;

import flipboard.toolbox.AndroidUtil;

public class SamsungHelper {
    final ExternalServiceLoginResultListener loginListener;

    /**
     * These differ from the Google request codes 128 to 130.
     */
    final int samsungLoginRequestCode = 133;
    final int samsungLogoutRequestCode = 134;

    public SamsungHelper(ExternalServiceLoginResultListener loginListener) {
        this.loginListener = loginListener;
    }

    public static boolean isAccountAppInstalled(Context context) {
        return AndroidUtil.isPackageInstalled(context, "com.osp.app.signin");
    }

    /**
     * Parses the api server url from the active intent and makes sure it starts with protocol.
     * @param intent the intent from onActivityResult
     * @return url with protocol, or null
     */
    static String getApiServerUrl(Intent intent) {
        String apiServerUrl;
        if (intent == null) {
            apiServerUrl = null;
        } else {
            apiServerUrl = intent.getStringExtra("api_server_url");
            if (apiServerUrl != null) {
                if (!apiServerUrl.startsWith("http")) {
                    apiServerUrl = "https://" + apiServerUrl;
                }
            }
        }
        return apiServerUrl;
    }
}
