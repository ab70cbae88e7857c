// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.internal;

import android.support.v4.app.FragmentActivity;

/** The activity whose lifecycle manages a client. */
public final class LifecycleActivity {
    public LifecycleActivity(FragmentActivity activity) {
    }
}
