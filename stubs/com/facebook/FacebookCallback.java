// Stand-in for the Facebook SDK (not served): only the members this app calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    /** onCancel */
    void a();

    /** onSuccess */
    void a(RESULT result);

    /** onError */
    void b();
}
