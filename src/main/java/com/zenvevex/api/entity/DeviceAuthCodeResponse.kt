/*
 * Holds the server's reply to a device authorization code request. A Moshi adapter maps it from
 * snake_case keys, and it fails to decode when any of these non-null fields is missing.
 */
package com.zenvevex.api.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceAuthCodeResponse(
    @Json(name = "code") val code: String,
    @Json(name = "verification_url") val verificationUrl: String,
    @Json(name = "verification_uri_complete") val verificationUriComplete: String,
    @Json(name = "qr_code_url") val qrCodeUrl: String,
    @Json(name = "expires_in") val expiresIn: Int,
    @Json(name = "interval") val interval: Int,
)
