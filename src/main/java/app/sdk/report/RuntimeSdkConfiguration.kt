/*
 * Builds an SDK configuration for a package by merging its manifest meta-data with the init
 * Bundle. The manifest wins for model version and artifact version, the Bundle wins for feature
 * flags, and the expected owner name and logcat permission come only from the Bundle.
 */
package app.sdk.report

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import app.android.PackageManagerKt
import com.zenvevex.api.entity.v1.SdkFeature

data class RuntimeSdkConfiguration(
    val modelVersion: Int,
    val featureFlags: Int,
    val artifactVersion: String?,
    val expectedAppOwnerName: String?,
    val canUseLogcat: Boolean,
) {
    /**
     * Computed once, when the object is built, from the merged featureFlags.
     */
    val features: Set<SdkFeature> = SdkFeature.decode(featureFlags)

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            packageName: String,
            initExtras: Bundle,
        ): RuntimeSdkConfiguration {
            // Passing GET_META_DATA is what makes applicationInfo.metaData filled in for
            // FeatureSource.MetaData to read.
            val packageInfo = PackageManagerKt.getPackageInfoCompat(context.packageManager, packageName, PackageManager.GET_META_DATA)
            val meta = FeatureSource.MetaData(packageInfo)
            val runtime = FeatureSource.Runtime(initExtras)

            // Because zero means unset, a manifest model version of 0 with a Bundle value of 3
            // gives 3, and Bundle flags of 0 with manifest flags of 5 give 5.
            return RuntimeSdkConfiguration(
                modelVersion = if (meta.hasModelVersion) meta.modelVersion else runtime.modelVersion,
                featureFlags = if (runtime.hasFeatureFlags) runtime.featureFlags else meta.featureFlags,
                artifactVersion = meta.artifactVersion ?: runtime.artifactVersion,
                expectedAppOwnerName = initExtras.getString("expectedAuthor"),
                canUseLogcat = initExtras.getBoolean("canLogCat", false),
            )
        }
    }
}
