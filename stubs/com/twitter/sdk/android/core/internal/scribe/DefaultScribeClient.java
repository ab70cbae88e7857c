// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core.internal.scribe;

import android.util.Log;

/** Logs each event instead of sending it. */
public class DefaultScribeClient {
    public void scribe(EventNamespace namespace) {
        // Only logs, while Twitter Kit queues events for upload.
        Log.d("Twitter", "scribe " + namespace.name);
    }
}
