/*
 * Moshi-codegen model of an uploadable capture asset: its id, a state from three listed values,
 * and a URL read from the JSON name uploadable_url.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadableDeviceCaptureAsset(
    @Json(name = "id") val id: String,
    @Json(name = "state") val state: State,
    @Json(name = "uploadable_url") val uploadUrl: String,
) {
    enum class State {
        @Json(name = "unknown") Unknown,
        @Json(name = "reserved") Reserved,
        @Json(name = "verified") Verified
    }
}
