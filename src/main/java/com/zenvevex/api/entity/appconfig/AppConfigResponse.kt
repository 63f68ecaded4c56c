/*
 * Holds the top-level app configuration decoded from JSON: a required schema version and installer
 * section, plus an optional generation timestamp.
 */
package com.zenvevex.api.entity.appconfig

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppConfigResponse(
    @Json(name = "schema_version") val schemaVersion: Int,
    @Json(name = "generated_at") val generatedAt: String? = null,
    @Json(name = "installer") val installer: InstallerSection,
)
