/*
 * Immutable record of one APK's MD5, SHA-1 and SHA-256 fingerprints together with the SDK range
 * they apply to. It is read from JSON through the generated Moshi adapter and passed between
 * components as a Parcelable. isTarget tests whether the running device falls inside that range.
 * writeToParcel and Creator.createFromParcel must keep the same field order.
 */
package com.zenvevex.api.entity;

import kotlin.jvm.internal.Intrinsics;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;


@JsonClass(generateAdapter = true)
public final class ApkFingerprint implements Parcelable {
    public static final Parcelable.Creator<ApkFingerprint> CREATOR = new Creator();
    private final int maxSdkVersion;
    private final String md5;
    private final int minSdkVersion;
    private final String sha1;
    private final String sha256;

    /**
     * The three hash strings are rejected when null, so every JSON or parcel source must supply
     * all of them.
     */
    public ApkFingerprint(
            @Json(name = "md5") String md5,
            @Json(name = "sha1") String sha1,
            @Json(name = "sha256") String sha256,
            @Json(name = "min_sdk_version") int minSdkVersion,
            @Json(name = "max_sdk_version") int maxSdkVersion
    ) {
        Intrinsics.checkNotNullParameter(md5, "md5");
        Intrinsics.checkNotNullParameter(sha1, "sha1");
        Intrinsics.checkNotNullParameter(sha256, "sha256");
        this.md5 = md5;
        this.sha1 = sha1;
        this.sha256 = sha256;
        this.minSdkVersion = minSdkVersion;
        this.maxSdkVersion = maxSdkVersion;
    }

    public final int getMaxSdkVersion() {
        return this.maxSdkVersion;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final int getMinSdkVersion() {
        return this.minSdkVersion;
    }

    public final String getSha1() {
        return this.sha1;
    }

    public final String getSha256() {
        return this.sha256;
    }

    /**
     * Both bounds are inclusive. With min 21 and max 28, a device on SDK 28 matches and one on SDK
     * 29 does not.
     */
    public final boolean isTarget() {
        int minSdk = this.minSdkVersion;
        if (minSdk <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= this.maxSdkVersion) {
            return true;
        }
        return false;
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
        // Fields are written in constructor argument order, which createFromParcel reads back by
        // position.
        parcel.writeString(this.md5);
        parcel.writeString(this.sha1);
        parcel.writeString(this.sha256);
        parcel.writeInt(this.minSdkVersion);
        parcel.writeInt(this.maxSdkVersion);
    }

    public static final class Creator implements Parcelable.Creator<ApkFingerprint> {
        @Override
        public final ApkFingerprint createFromParcel(
                Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The read order must match writeToParcel exactly; a null string read from the parcel
            // would fail the constructor checks.
            return new ApkFingerprint(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt());
        }

        @Override
        public final ApkFingerprint[] newArray(int size) {
            return new ApkFingerprint[size];
        }
    }
}
