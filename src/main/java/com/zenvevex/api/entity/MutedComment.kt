/*
 * Moshi-deserialised record pairing a muted device with its optional user; a missing
 * muted_device_user key becomes null, and the other keys are required.
 */
package com.zenvevex.api.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class MutedComment(
    @Json(name = "id") val id: Int,
    @Json(name = "muted_device") val mutedDevice: MutedDevice,
    @Json(name = "muted_device_user") val mutedDeviceUser: MutedUser? = null,
    @Json(name = "created_at") val createAt: Date,
    @Json(name = "updated_at") val updatedAt: Date,
)
