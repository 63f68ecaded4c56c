/*
 * Groups DeviceCapture and User values in single, list and map shapes, each under its own JSON
 * key.
 */
package com.zenvevex.api.entity.v2

import com.zenvevex.api.entity.User
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Property names differ from the keys, so gsonValue reads "user". The object keys of capture_map
 * must parse as Int.
 */
@JsonClass(generateAdapter = true)
data class TestEntity(
    @Json(name = "capture")
    val single: DeviceCapture,
    @Json(name = "captures")
    val multiple: List<DeviceCapture>,
    @Json(name = "capture_map")
    val map: Map<Int, DeviceCapture>,
    @Json(name = "user")
    val gsonValue: User,
    @Json(name = "user_map")
    val gsonValueMap: Map<String, User>,
    @Json(name = "users")
    val gsonValues: List<User>
)
