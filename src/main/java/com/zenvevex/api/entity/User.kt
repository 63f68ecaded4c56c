/*
 * Holds a user's name and raw icon path from JSON, derives a full icon URL, and can ask Gravatar
 * for a given image size. Equality and hashing use only the name.
 */
package com.zenvevex.api.entity

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.Locale

@Parcelize
@JsonClass(generateAdapter = true)
class User(
    @Json(name = "name")
    val userName: String,
    @Json(name = "profile_icon")
    val _profileIcon: String?,
) : Parcelable {

    @Json(ignore = true)
    val profileIcon: String?
        get() {
            return if (_profileIcon?.startsWith("/") == true) {
                "https://secure.gravatar.com/avatar${_profileIcon}"
            } else {
                _profileIcon
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as User

        return userName == other.userName
    }

    override fun hashCode(): Int {
        return 31 + userName.hashCode()
    }

    fun getScaledProfileIcon(size: Int): String? {
        // A null icon or an unparseable URL gives null. For gravatar.com hosts any existing s
        // parameters are replaced, so size 80 leaves exactly one s=80.
        return profileIcon?.toHttpUrlOrNull()?.let { url ->
            if (url.host == "gravatar.com" || url.host.endsWith(".gravatar.com")) {
                url.newBuilder()
                    .removeAllQueryParameters("s")
                    .setQueryParameter("s", String.format(Locale.US, "%d", size)).build().toString()
            } else {
                url.toString()
            }
        }
    }
}
