// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** getRequestCode: the request code the auth handlers start their Intents with. */
    public static int a() {
        return 140;
    }
}
