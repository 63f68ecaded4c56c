/*
 * Moshi-serialized log payload. Every field except captureId must be present and non-null when
 * parsed.
 */
package com.zenvevex.tv.data.local

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CustomLogPayload(
    val type: String,
    val summary: String,
    val revision: Int,
    val hasLogcatBundle: Boolean,
    val captureId: String?
)
