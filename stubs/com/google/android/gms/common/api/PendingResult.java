// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common.api;

/** A result that is ready when made; setResultCallback hands it to the callback at once. */
public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Calls back synchronously; Play services posts the result later.
        callback.onResult(result);
    }
}
