// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** The request code the auth handlers start their Intents with. */
    public static int getRequestCode() {
        return 140;
    }
}
