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
    public final int a;
    /** id */
    public final String b;
    /** name */
    public final String c;
    public final Uri d;
    /** id tokens, never null */
    public final List<IdToken> e;
    /** password */
    public final String f;
    /** account type */
    public final String g;
    public final String h;
    public final String i;

    public Credential(int versionCode, String id, String name, Uri profilePictureUri, List<IdToken> idTokens,
                      String password, String accountType, String generatedPassword, String givenName) {
        this.a = versionCode;
        this.b = id;
        this.c = name;
        this.d = profilePictureUri;
        this.e = idTokens == null ? Collections.<IdToken>emptyList() : Collections.unmodifiableList(new ArrayList<>(idTokens));
        this.f = password;
        this.g = accountType;
        this.h = generatedPassword;
        this.i = givenName;
    }

    public static final class Builder {
        public String a;
        public String b;
        public Uri c;
        public List<IdToken> d;
        public String e;
        public String f;
        public String g;
        public String h;

        public Builder(String id) {
            this.a = id;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(a);
        out.writeString(b);
        out.writeString(c);
        Uri.writeToParcel(out, d);
        List<String> tokens = new ArrayList<>();
        for (IdToken token : e) {
            tokens.add(token.c);
        }
        out.writeStringList(tokens);
        out.writeString(f);
        out.writeString(g);
        out.writeString(h);
        out.writeString(i);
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
