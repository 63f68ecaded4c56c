/*
 * Describes a distributable app package that Moshi reads from the API and Parcelize passes between
 * Android components. Raw API fields, often nullable strings, are turned into typed properties
 * with defaults when the object is built. Fields ignored by Moshi hold state filled in at runtime,
 * such as install details from the device and a locally set distribution. Derived properties
 * decide which SHA1 signatures to accept and which SDK features are active. Equality and hashing
 * use only package identity and install state.
 */
package com.zenvevex.api.entity

import android.content.pm.PackageInfo
import android.os.Build
import android.os.Parcelable
import app.terms.MapJsonEncoder
import com.zenvevex.api.entity.v1.EmbeddedSdk
import com.zenvevex.api.entity.v1.SdkFeature
import com.zenvevex.api.moshi.SetDefaultIfNull
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class AppPackage(

        @Json(name = "name")
        var name: String,

        @Json(name = "user")
        val appOwner: AppOwner,

        @Json(name = "package_name")
        val packageName: String,

        @Json(name = "revision")
        val revision: Int,

        @Json(name = "file")
        val packageFile: String?,

        @SetDefaultIfNull
        @Json(name = "file_size")
        val packageSize: Long,

        @Json(name = "md5")
        val packageMd5: String,

        @Json(name = "icon")
        val icon: String,

        /**
         * Use [message]
         */
        @Json(name = "message")
        val _message: String?,

        /**
         * Use [sha1Signature]
         */
        @Json(name = "signature")
        val _sha1Signature: String?,

        /**
         * Use [longVersionCode]
         */
        @Json(name = "version_code")
        val _versionCode: String,

        /**
         * Use [versionName]
         */
        @Json(name = "version_name")
        val _versionName: String?,

        /**
         * Use [minSdkVersion]
         */
        @Json(name = "sdk_version")
        val _minSdkVersion: String?,

        @Json(name = "target_sdk_version")
        val targetSdkVersion: Int?,

        @SetDefaultIfNull
        @Json(name = "sdk_abilities")
        val remoteFeatureFlags: List<RemoteFeatureFlag> = emptyList(),

        @SetDefaultIfNull
        @Json(name = "fingerprints")
        val apkFingerprints: List<ApkFingerprint> = emptyList(),

        @SetDefaultIfNull
        @Json(name = "lineages")
        val apkLineages: List<ApkLineage> = emptyList(),

        @Json(name = "embedded_sdk")
        val embeddedSdk: EmbeddedSdk? = null,

        @field:Json(ignore = true)
        var _distributionId: String? = null,

        @field:Json(ignore = true)
        var _distributionJson: String? = null,

        // Below members are set in runtime and is not transferred by API. //
        @field:Json(ignore = true)
        var installedSignature: String? = null,

        @field:Json(ignore = true)
        var installedSerial: Int? = null,

        @field:Json(ignore = true)
        var installedMd5: String? = null,

        @field:Json(ignore = true)
        var installedPackageInfo: PackageInfo? = null,

        @field:Json(ignore = true)
        var installedLastUpdateTime: Long? = null

) : Parcelable {

    // Computed once in the constructor and not parcelled, so it is rebuilt from _versionCode after
    // unparcelling; a non-numeric value such as "1.2" gives 0.
    @Json(ignore = true)
    val longVersionCode: Long = _versionCode.toLongOrNull() ?: 0

    // A missing or non-numeric sdk_version gives 0.
    @Json(ignore = true)
    val minSdkVersion: Int = _minSdkVersion?.toIntOrNull() ?: 0

    @Json(ignore = true)
    val message: String = _message ?: ""

    // Once fingerprints are given, only the target fingerprint is used.
    @Json(ignore = true)
    val sha1Signature: String? = if (apkFingerprints.isNotEmpty()) {
        // If fingerprints exist but none is marked as the target, the result is null and
        // _sha1Signature is not used.
        apkFingerprints.firstOrNull { it.isTarget }?.sha1
    } else {
        _sha1Signature
    }

    /**
     * Both embedded and feature flagged features.
     * List of [SdkFeature.ALL_SDK_FEATURES] is included.
     */
    @Json(ignore = true)
    val sdkFeatures: Set<SdkFeature> by lazy {
        // Computed lazily once; a feature is kept if it has no controlling flags or if every
        // listed flag is in remoteFeatureFlags, and without an embeddedSdk even ALL_SDK_FEATURES
        // is dropped.
        embeddedSdk?.let {
            (it.features + SdkFeature.ALL_SDK_FEATURES).filter { feature ->
                feature.controlledBy.isNullOrEmpty() || feature.controlledBy!!.all {
                    remoteFeatureFlags.contains(it)
                }
            }.toSet()
        } ?: emptySet()
    }

    // distribution

    @Json(ignore = true)
    var distributionId: String?
        get() = _distributionId.takeIf { !it.isNullOrEmpty() }
        set(value) {
            // An empty string is stored as null, so the getter and isOnDistribution treat "" as
            // having no distribution.
            _distributionId = if (value.isNullOrEmpty()) null else value
        }

    @Json(ignore = true)
    var distributionJson: String?
        get() = _distributionJson.takeIf { !it.isNullOrEmpty() }
        set(value) {
            _distributionJson = if (value.isNullOrEmpty()) null else value
        }

    @Json(ignore = true)
    val distribution: Distribution?
        get() = distributionJson?.let {
            // Parsed again on every access from the current distributionJson, with no cached
            // result.
            MapJsonEncoder.fromJson(
                    it,
                    Distribution::class.java
            )
        }

    // tools

    /**
     * The list of SHA1 signatures that is for the app source.
     */
    val trustableSha1Signatures: List<String>
        get() = sha1Signature?.let { currentSign ->
            if (apkLineages.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // This return leaves the getter itself; below Android P, or when there is no
                // lineage, only the current signature is accepted.
                return listOf(currentSign)
            }
            // Keeps the lineage entries before the current signature, then adds the current one:
            // lineages [A,B,C] with current B give [A,B], and current D gives [A,B,C,D].
            apkLineages.takeWhile { it.sha1 != currentSign }.map { it.sha1 }.plus(currentSign)
        } ?: emptyList()

    // core functionalities

    @Json(ignore = true)
    val versionCode: Int
        get() = longVersionCode.toInt()

    // A missing version name gives the literal text "null", not an empty string.
    @Json(ignore = true)
    val versionName: String
        get() = _versionName ?: "null"

    // A null, zero or negative serial counts as not installed.
    @Json(ignore = true)
    val isInstalled: Boolean
        get() = (installedSerial ?: 0) > 0

    @Json(ignore = true)
    val isOnDistribution: Boolean
        get() = distributionId != null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // A null other gives a null class and so false.
        return if (other?.javaClass != AppPackage::class.java) {
            false
        } else {
            other as AppPackage
            // Fields such as name, md5 and version code are not compared, so packages with the
            // same name, revision, owner, distribution and install state are equal even if other
            // data differs.
            packageName == other.packageName
                    && revision == other.revision
                    && appOwner == other.appOwner
                    && distributionId == other.distributionId
                    && isInstalled == other.isInstalled
                    && installedSerial == other.installedSerial
        }
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, so equal packages have equal hash codes.
        var result = 31 + packageName.hashCode()
        result = 31 * result + revision
        result = 31 * result + appOwner.hashCode()
        result = 31 * result + (distributionId?.hashCode() ?: 0)
        result = 31 * result + isInstalled.hashCode()
        result = 31 * result + (installedSerial?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        // A missing distribution prints as "null", for example "owner/com.example/null".
        return "${appOwner.name}/$packageName/$distributionId"
    }
}
