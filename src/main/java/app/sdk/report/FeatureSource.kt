/*
 * Reads two integer settings, feature flags and model version, plus an optional artifact version
 * string, either from an app's manifest meta-data (MetaData) or from an init Bundle (Runtime).
 * When a key, the application info or the meta-data is missing, the constructors fall back to 0
 * for the integers and null for the string.
 */
package app.sdk.report

import android.content.pm.PackageInfo
import android.os.Bundle

sealed class FeatureSource {
    abstract val featureFlags: Int
    abstract val modelVersion: Int

    /**
     * Zero counts as absent, so a value set to 0 cannot be told apart from a missing one.
     */
    val hasFeatureFlags: Boolean
        get() = featureFlags != 0

    val hasModelVersion: Boolean
        get() = modelVersion != 0

    data class MetaData(
        override val featureFlags: Int,
        override val modelVersion: Int,
        val artifactVersion: String?,
    ) : FeatureSource() {
        constructor(pi: PackageInfo) : this(
            pi.applicationInfo?.metaData?.getInt("com.zenvevex.sdk.feature_flags", 0) ?: 0,
            pi.applicationInfo?.metaData?.getInt("com.zenvevex.sdk.version", 0) ?: 0,
            pi.applicationInfo?.metaData?.getString("com.zenvevex.sdk.artifact_version"),
        )
    }

    data class Runtime(
        override val featureFlags: Int,
        override val modelVersion: Int,
        val artifactVersion: String?,
    ) : FeatureSource() {
        constructor(initExtras: Bundle) : this(
            initExtras.getInt("e.active-feature-flags", 0),
            initExtras.getInt("sdkVersion", 0),
            initExtras.getString("e.sdk-artifact-version"),
        )
    }
}
