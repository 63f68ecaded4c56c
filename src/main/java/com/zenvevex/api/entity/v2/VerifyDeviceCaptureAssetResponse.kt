/*
 * Moshi-codegen model of a verification response: the asset id plus two booleans read from
 * verified and verifiable.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyDeviceCaptureAssetResponse(
    @Json(name = "id") val assetId: String,
    @Json(name = "verified") val hasVerified: Boolean,
    @Json(name = "verifiable") val isVerifiable: Boolean
)
