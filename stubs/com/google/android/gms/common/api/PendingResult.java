// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common.api;

/** A result that is ready when made; a(callback) hands it to the callback at once. */
public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** setResultCallback */
    public void a(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
