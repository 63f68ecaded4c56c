/*
 * Moshi-deserialised device record; all three keys are required because none is nullable or
 * defaulted.
 */
package com.zenvevex.api.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class MutedDevice(
    @Json(name = "serial_name") val serialName: String,
    @Json(name = "created_at") val createAt: Date,
    @Json(name = "updated_at") val updatedAt: Date,
)
