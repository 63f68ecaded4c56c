/*
 * Immutable value holding three digest strings and five boolean flags. It is built from JSON
 * through the @Json names on the constructor and carried between Android components as a
 * Parcelable. The parcel holds the strings and then the flags in constructor argument order, and
 * Creator reads them back by position, so both sides must change together.
 */
package com.zenvevex.api.entity;

import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;


@JsonClass(generateAdapter = true)
public final class ApkLineage implements Parcelable {
    public static final Parcelable.Creator<ApkLineage> CREATOR = new Creator();
    /**
     * The fields are declared alphabetically; for serialization, only the constructor order and
     * the parcel order matter.
     */
    private final boolean canRollbackTo;
    private final boolean grantPermission;
    private final boolean installedData;
    private final boolean keepAuth;
    private final String md5;
    private final String sha1;
    private final String sha256;
    private final boolean sharedUid;

    /**
     * Two JSON keys contain a space, "shared uid" and "installed data", so the names must match
     * the incoming text exactly. Null hash strings are rejected.
     */
    public ApkLineage(
            @Json(name = "md5") String md5,
            @Json(name = "sha1") String sha1,
            @Json(name = "sha256") String sha256,
            @Json(name = "rollback") boolean canRollbackTo,
            @Json(name = "auth") boolean keepAuth,
            @Json(name = "permission") boolean grantPermission,
            @Json(name = "shared uid") boolean sharedUid,
            @Json(name = "installed data") boolean installedData
    ) {
        Intrinsics.checkNotNullParameter(md5, "md5");
        Intrinsics.checkNotNullParameter(sha1, "sha1");
        Intrinsics.checkNotNullParameter(sha256, "sha256");
        this.md5 = md5;
        this.sha1 = sha1;
        this.sha256 = sha256;
        this.canRollbackTo = canRollbackTo;
        this.keepAuth = keepAuth;
        this.grantPermission = grantPermission;
        this.sharedUid = sharedUid;
        this.installedData = installedData;
    }

    public final boolean getCanRollbackTo() {
        return this.canRollbackTo;
    }

    public final boolean getGrantPermission() {
        return this.grantPermission;
    }

    public final boolean getInstalledData() {
        return this.installedData;
    }

    public final boolean getKeepAuth() {
        return this.keepAuth;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final String getSha1() {
        return this.sha1;
    }

    public final String getSha256() {
        return this.sha256;
    }

    public final boolean getSharedUid() {
        return this.sharedUid;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(
            Parcel parcel,
            int flags
    ) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeString(this.md5);
        parcel.writeString(this.sha1);
        parcel.writeString(this.sha256);
        // Each flag is stored as the int 1 or 0, and createFromParcel treats any nonzero int as
        // true.
        parcel.writeInt(this.canRollbackTo ? 1 : 0);
        parcel.writeInt(this.keepAuth ? 1 : 0);
        parcel.writeInt(this.grantPermission ? 1 : 0);
        parcel.writeInt(this.sharedUid ? 1 : 0);
        parcel.writeInt(this.installedData ? 1 : 0);
    }

    public static final class Creator implements Parcelable.Creator<ApkLineage> {
        @Override
        public final ApkLineage createFromParcel(
                Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Values are read in the exact write order: three strings, then the rollback, auth,
            // permission, shared uid and installed data flags.
            return new ApkLineage(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0);
        }

        @Override
        public final ApkLineage[] newArray(int size) {
            return new ApkLineage[size];
        }
    }
}
