/*
 * Holds one device capture as JSON, with its id, URL and creation time.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * All three keys are required, so a missing one fails decoding.
 */
@JsonClass(generateAdapter = true)
data class DeviceCapture(
        @Json(name = "id")
        val id: String,
        @Json(name = "url")
        val url: String,
        @Json(name = "created_at")
        val createdAt: Date
)
