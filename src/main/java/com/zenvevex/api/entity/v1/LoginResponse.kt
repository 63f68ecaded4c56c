package com.zenvevex.api.entity.v1

import com.zenvevex.api.entity.User
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * user is required, so a response without it fails to parse; name may be absent and defaults to
 * null.
 */
@JsonClass(generateAdapter = true)
internal class LoginResponse(
    // An API token assigned for use.
    @Json(name = "api_token") val apiToken: String,

    // User's basic information
    @Json(name = "name") val name: String? = null,
    @Json(name = "user") val user: User,
)
