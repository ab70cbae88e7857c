/*
 * Its constructor ignores the context, and the class adds nothing to PushServiceManager.
 */
package flipboard.gcm;

import android.content.Context;

import flipboard.service.PushServiceManager;

/** Stand-in for Google Cloud Messaging push: no push service is reachable here, so nothing registers. */
public class GCMPushServiceManager extends PushServiceManager {
    public GCMPushServiceManager(Context context) {
    }
}
