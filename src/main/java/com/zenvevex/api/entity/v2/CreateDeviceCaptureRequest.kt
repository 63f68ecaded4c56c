/*
 * Request body for a device capture event: a token and timestamp for the event, three nullable app
 * identifiers, the revision, an optional note, the device state map and a list of asset ids.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date
import java.util.UUID

@JsonClass(generateAdapter = true)
data class CreateDeviceCaptureRequest(
    @Json(name = "event_token") val eventToken: UUID,
    @Json(name = "event_at") val eventAt: Date,
    @Json(name = "distribution_id") val distributionAccessKey: String?,
    @Json(name = "package_name") val packageName: String?,
    @Json(name = "app_owner_name") val appOwnerName: String?,
    @Json(name = "revision") val revision: Long,
    @Json(name = "note") val note: String?,
    @Json(name = "device_state") val deviceState: Map<String, Any>,
    @Json(name = "asset_ids") val assetIds: List<String>,
)
