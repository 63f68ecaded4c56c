/*
 * Wraps the single passkey string that Moshi reads from JSON.
 */
package com.zenvevex.api.entity.v1

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PublishedPassKey(
    @Json(name = "passkey") val passkey: String,
)
