// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common;

import android.content.Context;

/** Answers from the setting status (0 = available), which a test may change. */
public final class GoogleApiAvailability {
    public static int status = 0;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
