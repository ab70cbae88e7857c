// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.internal.zzqi;

/** A client is connected when Play services are available as the client is built. */
public final class GoogleApiClient {
    public final Context context;
    private final boolean connected;

    GoogleApiClient(Context context) {
        this.context = context;
        this.connected = GoogleApiAvailability.a().a(context) == 0;
    }

    /** isConnected */
    public boolean i() {
        return connected;
    }

    public static final class Builder {
        private final FragmentActivity activity;
        public zzqi a;
        public int b = -1;
        public Object c;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /** addApi */
        public Builder a(Api api) {
            return this;
        }

        /** addApi with options */
        public Builder a(Api api, Object options) {
            return this;
        }

        /** build */
        public GoogleApiClient b() {
            return new GoogleApiClient(activity);
        }
    }
}
