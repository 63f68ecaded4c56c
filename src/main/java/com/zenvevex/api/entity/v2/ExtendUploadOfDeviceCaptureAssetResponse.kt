/*
 * Wraps the UploadableDeviceCaptureAsset found under the JSON key "asset".
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing or null asset fails decoding.
 */
@JsonClass(generateAdapter = true)
data class ExtendUploadOfDeviceCaptureAssetResponse(
        @Json(name = "asset")
        val asset: UploadableDeviceCaptureAsset
)
