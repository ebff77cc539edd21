// Stand-in for Play services (not served by the registry):
// com.google.android.gms.auth.api.signin.GoogleSignInAccount, the account of a signed-in user, with
// only what the gallery's code uses. No sign-in happens here: an account only exists when code
// builds one from its fields.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInAccount implements Parcelable {
    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new Parcelable.Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel parcel) {
            String id = parcel.readString();
            String idToken = parcel.readString();
            String email = parcel.readString();
            String displayName = parcel.readString();
            Uri photoUrl = parcel.readParcelable(Uri.class.getClassLoader(), Uri.class);
            String serverAuthCode = parcel.readString();
            long expirationTimeSecs = parcel.readLong();
            String obfuscatedIdentifier = parcel.readString();
            ArrayList<Scope> grantedScopes = parcel.createTypedArrayList(Scope.CREATOR);
            String givenName = parcel.readString();
            String familyName = parcel.readString();
            return new GoogleSignInAccount(id, idToken, email, displayName, photoUrl, serverAuthCode,
                    expirationTimeSecs, obfuscatedIdentifier, grantedScopes, givenName, familyName);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String serverAuthCode;
    private final long expirationTimeSecs;
    private final String obfuscatedIdentifier;
    private final List<Scope> grantedScopes;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, Uri photoUrl,
            String serverAuthCode, long expirationTimeSecs, String obfuscatedIdentifier, List grantedScopes,
            String givenName, String familyName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
        this.expirationTimeSecs = expirationTimeSecs;
        this.obfuscatedIdentifier = obfuscatedIdentifier;
        this.grantedScopes = grantedScopes != null ? new ArrayList<Scope>(grantedScopes) : new ArrayList<Scope>();
        this.givenName = givenName;
        this.familyName = familyName;
    }

    /**
     * Only the id, email and display name can be read back here. Play services' account also has
     * getters such as getIdToken, getPhotoUrl, getGivenName, getFamilyName and getGrantedScopes,
     * which this stub lacks, so its other fields are only kept and carried through parcels.
     */
    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(idToken);
        parcel.writeString(email);
        parcel.writeString(displayName);
        parcel.writeParcelable(photoUrl, flags);
        parcel.writeString(serverAuthCode);
        parcel.writeLong(expirationTimeSecs);
        parcel.writeString(obfuscatedIdentifier);
        parcel.writeTypedList(grantedScopes);
        parcel.writeString(givenName);
        parcel.writeString(familyName);
    }
}
