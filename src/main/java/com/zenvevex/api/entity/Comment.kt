/*
 * Describes a comment from the JSON API: Moshi fills it through a generated adapter, and Android
 * passes it between components as a Parcelable. writeToParcel and Creator.createFromParcel must
 * keep the same field order, because a Parcel holds no field names. The nullable user and parent
 * id are each written after a 0/1 presence flag.
 */
package com.zenvevex.api.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Comment(
    @Json(name = "id") val id: Int,
    @Json(name = "message") val message: String,
    @Json(name = "created_at") val createdAt: Long,
    @Json(name = "display_name") val displayName: String?,
    @Json(name = "identifier") val userHash: String?,
    @Json(name = "user") val user: User?,
    @Json(name = "violated") val isViolated: Boolean,
    @Json(name = "parent_id") val _parentId: Int? = null,
    @Json(name = "parent_author") val parentAuthor: String?,
    @Json(name = "replies") val replies: Int = 0,
    @Json(name = "is_admin") val isAdmin: Boolean = false,
    @Json(name = "image_urls") val imageUrls: Array<String>
) : Parcelable {

    /**
     * Not part of the JSON; a comment without a parent id gets 0 here, so null 7 gives 7 and null
     * gives 0.
     */
    @Json(ignore = true)
    val parent: Int = _parentId ?: 0

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here must match the read at the same position in Creator.createFromParcel;
     * reordering or adding one shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(message)
        dest.writeLong(createdAt)
        dest.writeString(displayName)
        dest.writeString(userHash)
        // A presence flag comes first so the reader knows whether to call the User creator; the
        // nullable strings need no flag because writeString records null itself.
        if (user == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            user.writeToParcel(dest, flags)
        }
        dest.writeInt(if (isViolated) 1 else 0)
        // writeInt cannot carry null, so a 0/1 flag tells the reader whether an id follows.
        if (_parentId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(_parentId)
        }
        dest.writeString(parentAuthor)
        dest.writeInt(replies)
        dest.writeInt(if (isAdmin) 1 else 0)
        dest.writeStringArray(imageUrls)
    }

    class Creator : Parcelable.Creator<Comment> {
        /**
         * message and imageUrls are asserted non-null with !!, so a parcel that holds null for
         * either throws here.
         */
        override fun createFromParcel(`in`: Parcel): Comment {
            return Comment(
                `in`.readInt(),
                `in`.readString()!!,
                `in`.readLong(),
                `in`.readString(),
                `in`.readString(),
                if (`in`.readInt() == 0) null else parcelableCreator<User>().createFromParcel(`in`),
                `in`.readInt() != 0,
                if (`in`.readInt() != 0) `in`.readInt() else null,
                `in`.readString(), `in`.readInt() /*replies*/, `in`.readInt() != 0, /*isAdmin*/
                `in`.createStringArray()!!
            )
        }

        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Comment> = Creator()
    }
}
