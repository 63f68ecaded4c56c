/*
 * Response body for capture creation, wrapping the created DeviceCapture under device_capture.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateDeviceCaptureResponse(
    @Json(name = "device_capture") val deviceCapture: DeviceCapture,
)
