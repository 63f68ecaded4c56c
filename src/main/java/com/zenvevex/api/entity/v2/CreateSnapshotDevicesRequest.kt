/*
 * Models a JSON body that pairs an event time and token with three string-keyed maps of build,
 * runtime and SDK device data.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Moshi's generated adapter maps each property to its snake_case key, and sdkDeviceStates values
 * stay untyped.
 */
@JsonClass(generateAdapter = true)
data class CreateSnapshotDevicesRequest(
        @Json(name = "event_at")
        val eventAt: Date,
        @Json(name = "event_token")
        val eventToken: String,
        @Json(name = "build_environment")
        val buildEnvironment: Map<String, String>,
        @Json(name = "runtime_extras")
        val runtimeExtras: Map<String, String>,
        @Json(name = "sdk_device_states")
        val sdkDeviceStates: Map<String, Any>
)
