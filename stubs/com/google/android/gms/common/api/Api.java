// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common.api;

/** One service API a client is built with. */
public final class Api {
    public Api(String name) {
    }
}
