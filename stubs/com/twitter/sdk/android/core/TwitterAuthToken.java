// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    /** token */
    public final String b;
    /** secret */
    public final String c;

    public TwitterAuthToken(String token, String secret) {
        this.b = token;
        this.c = secret;
    }
}
