/*
 * Moshi-mapped holder for three optional JSON strings; any key absent from the input leaves its
 * property null.
 */
package com.zenvevex.api.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AppMetadata (
    @Json(name = "recipient") val recipient: String? = null,
    @Json(name = "login_user") val loginUser: String? = null,
    @Json(name = "title") val title: String? = null,
)
