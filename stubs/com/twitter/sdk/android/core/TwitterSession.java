// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core;

public class TwitterSession {
    public final TwitterAuthToken a;
    /** user id */
    public final long b;
    /** user (screen) name */
    public final String c;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.a = authToken;
        this.b = userId;
        this.c = userName;
    }
}
