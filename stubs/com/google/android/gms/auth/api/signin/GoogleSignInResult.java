// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult implements Result {
    public final Status a;
    public final GoogleSignInAccount b;

    public GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.a = status;
        this.b = account;
    }
}
