/*
 * Moshi-deserialised user details; either key may be absent or null, leaving that property null.
 */
package com.zenvevex.api.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MutedUser(
    @Json(name = "display_name") val displayName: String? = null,
    @Json(name = "profile_icon_url") val profileIconUrl: String? = null,
)
