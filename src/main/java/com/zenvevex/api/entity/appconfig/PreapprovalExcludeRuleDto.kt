/*
 * Holds one pre-approval exclude rule as two required strings, a type and a value.
 */
package com.zenvevex.api.entity.appconfig

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreapprovalExcludeRuleDto(
    @Json(name = "type") val type: String,
    @Json(name = "value") val value: String,
)
