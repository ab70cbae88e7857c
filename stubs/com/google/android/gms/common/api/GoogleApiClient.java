// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.internal.LifecycleActivity;

/** A client is connected when Play services are available as the client is built. */
public final class GoogleApiClient {
    public final Context context;
    private final boolean connected;

    GoogleApiClient(Context context) {
        this.context = context;
        // Fixed when built and never changes; a Play services client starts disconnected and
        // connects later.
        this.connected = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final FragmentActivity activity;
        public LifecycleActivity lifecycleActivity;
        public int clientId = -1;
        public Object connectionFailedListener;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(activity);
        }
    }
}
