// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core;

public class Result<T> {
    /** data */
    public final T a;

    public Result(T data) {
        this.a = data;
    }
}
