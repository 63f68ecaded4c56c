/*
 * Models a JSON request that describes an upload by content type, content length and an optional
 * base64 MD5 digest.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only base64ContentMd5 may be null or absent, and the other two keys are required.
 */
@JsonClass(generateAdapter = true)
data class ExtendUploadOfDeviceCaptureAssetRequest(
        @Json(name = "base64_content_md5")
        val base64ContentMd5: String?,
        @Json(name = "content_type")
        val contentType: String,
        @Json(name = "content_length")
        val contentLength: Long
)
