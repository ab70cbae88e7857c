// Stand-in for the Facebook SDK (not served): only the members this app calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onCancel();

    void onSuccess(RESULT result);

    /**
     * Takes no argument, unlike the Facebook SDK's onError(FacebookException).
     */
    void onError();
}
