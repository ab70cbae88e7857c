package flipboard.service;

import android.content.Context;

/** Registers the device with a push service (FlavorModule chooses which). */
public abstract class PushServiceManager {
    protected final Context context;

    protected PushServiceManager(Context context) {
        this.context = context;
    }
}
