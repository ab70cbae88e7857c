// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core.internal.scribe;

public class TwitterCoreScribeClientHolder {
    private static final DefaultScribeClient CLIENT = new DefaultScribeClient();

    public static DefaultScribeClient getScribeClient() {
        // Never null here, unlike Twitter Kit before initialize.
        return CLIENT;
    }
}
