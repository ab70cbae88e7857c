// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
