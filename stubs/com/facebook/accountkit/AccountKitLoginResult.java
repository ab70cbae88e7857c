// Stand-in for Facebook Account Kit (not served): only the members this app calls.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login outcome, put by the login activity under the extra "account_kit_log_in_result". A
 * result with a token becomes the current token (AccountKit.getCurrentAccessToken()).
 */
public final class AccountKitLoginResult implements Parcelable {
    private final AccessToken accessToken;
    private final String error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, String error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
        if (accessToken != null && error == null && !cancelled) {
            AccountKit.currentAccessToken = accessToken;
        }
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accessToken != null ? accessToken.token : null);
        out.writeString(error);
        out.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String token = in.readString();
            return new AccountKitLoginResult(token != null ? new AccessToken(token) : null, in.readString(), in.readInt() != 0);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
