/*
 * Request body, serialized by a Moshi-generated adapter, describing an asset to create: three
 * nullable app identifiers, the revision, and the content's Base64 MD5 digest, type and length.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateDeviceCaptureAssetRequest(
    @Json(name = "distribution_id") val distributionAccessKey: String?,
    @Json(name = "package_name") val packageName: String?,
    @Json(name = "app_owner_name") val appOwnerName: String?,
    @Json(name = "revision") val revision: Long,
    @Json(name = "base64_content_md5") val base64ContentMd5: String,
    @Json(name = "content_type") val contentType: String,
    @Json(name = "content_length") val contentLength: Long,
)
