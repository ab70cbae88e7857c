// Stand-in for Fabric (not served): only the members this app calls.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public static class Logger {
        public void d(String tag, String message) {
            // Always logs, while Fabric's default logger checks the log level first.
            Log.d(tag, message);
        }

        public void e(String tag, String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }
    }
}
