// Stand-in for Fabric (not served): only the members this app calls.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    /** getLogger */
    public static Logger b() {
        return LOGGER;
    }

    public static class Logger {
        /** d */
        public void a(String tag, String message) {
            Log.d(tag, message);
        }

        /** e */
        public void c(String tag, String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }
    }
}
