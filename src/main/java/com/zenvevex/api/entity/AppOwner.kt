/*
 * Holds an app owner's name, which Moshi parses from JSON and Android passes between components as
 * a Parcelable that writes and reads that single string.
 */
package com.zenvevex.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AppOwner(
    @Json(name = "name") val name: String,
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance never equals an AppOwner.
        if (javaClass != other?.javaClass) return false
        val owner = other as AppOwner
        return name == owner.name
    }

    override fun hashCode(): Int {
        // Equal names give equal hashes, consistent with equals.
        return name.hashCode() + 31
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<AppOwner> = Creator()
    }

    class Creator : Parcelable.Creator<AppOwner> {
        override fun createFromParcel(parcel: Parcel): AppOwner {
            return AppOwner(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AppOwner?> {
            return arrayOfNulls(size)
        }
    }
}
