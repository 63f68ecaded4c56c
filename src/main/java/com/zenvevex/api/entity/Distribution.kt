/*
 * Describes a distribution from the JSON API, usable as a Parcelable and compared only by
 * accessKey. Ignored wrapper properties turn the nullable description and release note into empty
 * strings. The application getter links the nested AppPackage back to this distribution.
 */
package com.zenvevex.api.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@JsonClass(generateAdapter = true)
data class Distribution(
    @Json(name = "access_key") val accessKey: String,
    @Json(name = "title") var title: String,
    @Json(name = "description") val _description: String? = null,
    @Json(name = "release_note") var _releaseNote: String? = null,
    @Json(name = "updated_at") var updatedAt: Long,
    @Json(name = "application") var _application: AppPackage,
    @Json(name = "display_name") val displayName: String? = null,
    @Json(name = "extension_type") @ExtensionType val extensionType: String?,
) : Parcelable {

    @Json(ignore = true)
    val application: AppPackage
        get() {
            // Reading has a side effect: an AppPackage without a distributionId takes this
            // accessKey, while a non-empty one that differs makes require throw
            // IllegalArgumentException.
            if (_application.distributionId.isNullOrEmpty()) {
                // Assign applicable distributionId in memory
                _application.distributionId = this.accessKey
            } else {
                // Assume applicable distributionId matches to parent's
                require(_application.distributionId == this.accessKey)
            }

            return _application
        }

    @Json(ignore = true)
    val description: String
        get() = _description ?: ""

    /**
     * Reads null as an empty string; assigning writes straight to _releaseNote, so the JSON field
     * changes too.
     */
    @Json(ignore = true)
    var releaseNote: String
        get() = _releaseNote ?: ""
        set(value) {
            _releaseNote = value
        }

    @JsonClass(generateAdapter = true)
    class GetTitle(@Json(name = "title") val title: String)

    /**
     * Replaces the data-class equality over all properties: two distributions with the same
     * accessKey but different titles count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other?.javaClass != Distribution::class.java) return false
        return (other as Distribution).accessKey == accessKey
    }

    /**
     * Built only from accessKey so that it agrees with equals; the result is 31 +
     * accessKey.hashCode().
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = 1
        result = prime * result + accessKey.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must match Creator.createFromParcel. _application is written directly, so the
     * getter's distributionId assignment does not run here.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessKey)
        dest.writeString(title)
        dest.writeString(_description)
        dest.writeString(_releaseNote)
        dest.writeLong(updatedAt)
        _application.writeToParcel(dest, flags)
        dest.writeString(displayName)
        dest.writeString(extensionType)
    }

    class Creator : Parcelable.Creator<Distribution> {
        /**
         * accessKey and title are asserted non-null with !!, so a parcel that holds null for
         * either throws.
         */
        override fun createFromParcel(`in`: Parcel): Distribution {
            return Distribution(
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString(),
                `in`.readString(),
                `in`.readLong(),
                parcelableCreator<AppPackage>().createFromParcel(`in`),
                `in`.readString(),
                `in`.readString(),
            )
        }

        override fun newArray(size: Int): Array<Distribution?> {
            return arrayOfNulls(size)
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class ExtensionType

    companion object {
        const val SAKIPURE_EXTENSION_TYPE = "sakipure"

        @JvmField
        val CREATOR: Parcelable.Creator<Distribution> = Creator()
    }
}
