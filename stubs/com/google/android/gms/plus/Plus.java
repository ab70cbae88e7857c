// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api API = new Api("Plus.API");
}
