/*
 * Holds the installer part of the app configuration: a list of pre-approval exclude rules, empty
 * by default.
 */
package com.zenvevex.api.entity.appconfig

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InstallerSection(
    @Json(name = "preapproval_excludes") val preapprovalExcludes: List<PreapprovalExcludeRuleDto> = emptyList(),
)
