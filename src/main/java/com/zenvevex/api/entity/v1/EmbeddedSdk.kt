/*
 * Holds an SDK version, whether it is exact, and its supported features, parsed from JSON by Moshi
 * and passed between Android components as a Parcelable.
 */
package com.zenvevex.api.entity.v1

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class EmbeddedSdk(
    @Json(name = "artifact_version")
    val artifactVersion: String,
    @Json(name = "is_exact_artifact_version")
    val isExactArtifactVersion: Boolean,
    @Json(name = "supported_features")
    val features: List<SdkFeature>,
) : Parcelable
