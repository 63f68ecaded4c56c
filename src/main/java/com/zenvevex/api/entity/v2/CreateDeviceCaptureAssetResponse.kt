/*
 * Response body for asset creation, carrying the uploadable asset under the asset key.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateDeviceCaptureAssetResponse(
    @Json(name = "asset") val asset: UploadableDeviceCaptureAsset,
)
