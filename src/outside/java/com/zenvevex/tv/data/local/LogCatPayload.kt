/*
 * JSON payload carrying an optional capture id, which is null when absent.
 */
package com.zenvevex.tv.data.local

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogCatPayload(
    val captureId: String?
)
