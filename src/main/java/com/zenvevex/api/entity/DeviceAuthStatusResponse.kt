/*
 * Models the polled device authorization state as a sealed pair. The base class has no @JsonClass,
 * so whichever adapter decodes it must choose Pending or Authorized, for example from status.
 */
package com.zenvevex.api.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

sealed class DeviceAuthStatusResponse {
    abstract val status: String

    @JsonClass(generateAdapter = true)
    data class Pending(
        @Json(name = "status") override val status: String,
    ) : DeviceAuthStatusResponse()

    /**
     * Authorized also carries the API token, its publish time as an Int, and the signed-in user.
     */
    @JsonClass(generateAdapter = true)
    data class Authorized(
        @Json(name = "status") override val status: String,
        @Json(name = "api_token") val apiToken: String,
        @Json(name = "api_token_published_at") val apiTokenPublishedAt: Int,
        @Json(name = "user") val user: User,
    ) : DeviceAuthStatusResponse()
}
