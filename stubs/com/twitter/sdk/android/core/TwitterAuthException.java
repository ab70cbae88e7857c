// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
