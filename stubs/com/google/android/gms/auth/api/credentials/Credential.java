// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A saved sign-in: an id with a password, or with an account type and id tokens. */
public final class Credential implements Parcelable {
    public final int versionCode;
    public final String id;
    public final String name;
    public final Uri profilePictureUri;
    /** never null */
    public final List<IdToken> idTokens;
    public final String password;
    public final String accountType;
    public final String generatedPassword;
    public final String givenName;

    public Credential(int versionCode, String id, String name, Uri profilePictureUri, List<IdToken> idTokens,
                      String password, String accountType, String generatedPassword, String givenName) {
        this.versionCode = versionCode;
        // Any id is taken, null or empty included; Play services' Credential rejects both.
        this.id = id;
        this.name = name;
        this.profilePictureUri = profilePictureUri;
        this.idTokens = idTokens == null ? Collections.<IdToken>emptyList() : Collections.unmodifiableList(new ArrayList<>(idTokens));
        this.password = password;
        this.accountType = accountType;
        this.generatedPassword = generatedPassword;
        this.givenName = givenName;
    }

    public static final class Builder {
        public String id;
        public String name;
        public Uri profilePictureUri;
        public List<IdToken> idTokens;
        public String password;
        public String accountType;
        public String generatedPassword;
        public String givenName;

        public Builder(String id) {
            this.id = id;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields go in plain order, not Play services' SafeParcelable layout, so parcels from one
        // cannot be read by the other.
        out.writeInt(versionCode);
        out.writeString(id);
        out.writeString(name);
        Uri.writeToParcel(out, profilePictureUri);
        List<String> tokens = new ArrayList<>();
        for (IdToken token : idTokens) {
            tokens.add(token.idToken);
        }
        out.writeStringList(tokens);
        out.writeString(password);
        out.writeString(accountType);
        out.writeString(generatedPassword);
        out.writeString(givenName);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            int versionCode = in.readInt();
            String id = in.readString();
            String name = in.readString();
            Uri uri = Uri.CREATOR.createFromParcel(in);
            List<IdToken> idTokens = new ArrayList<>();
            for (String token : in.createStringArrayList()) {
                idTokens.add(new IdToken(token));
            }
            return new Credential(versionCode, id, name, uri, idTokens, in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };
}
