/*
 * Builds package attribute sets from installed packages, APK archives and store records, filling
 * gaps in the device data from the stored AppPackage. loadPackageData is the main entry point. It
 * looks up the store record first, then reads the installed PackageInfo. It returns ViaZenveVex
 * when a record exists and ViaOther when none does. Signatures are SHA-1 hex digests when the
 * platform reports them, and come from the record otherwise. One inspector per process is created
 * lazily by getOrCreate.
 */
package app.deploy

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import app.android.AndroidCompatKt
import app.android.ApplicationInfoKt
import app.android.PackageManagerKt
import hash.DigestAlgorithm
import hash.Digests
import logging.AppLogHub
import app.model.AppPackageStore
import app.sdk.report.FeatureSource
import app.signature.SignatureInfo
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.v1.SdkFeature

class PackageInspector(
    context: Context,
    private val packageManager: PackageManager,
    private val appPackageStore: AppPackageStore,
) {
    companion object {
        /**
         * The cached inspector keeps only the application context (see the context field), which
         * lives as long as the process.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: PackageInspector? = null

        private val lock = Any()

        /**
         * The first check reads the volatile field without locking. The second check inside the
         * lock makes sure that threads racing past the first check construct only one inspector.
         */
        fun getOrCreate(context: Context): PackageInspector {
            // confirm the instance first
            instance?.let { return it }

            synchronized(lock) {
                // confirm the instance again
                instance?.let { return it }

                instance = PackageInspector(context.applicationContext)
            }

            return instance!!
        }
    }

    /**
     * collectSdkFeatures queries meta-data through this context's package manager rather than the
     * injected packageManager.
     */
    private val context: Context = context.applicationContext

    /**
     * getOrCreate uses this constructor to derive the package manager and the store from the
     * context.
     */
    private constructor(context: Context) : this(
        context,
        context.packageManager,
        AppPackageStore.getInstance(context),
    )

    // resolved version name will be "null" if both versionName and fallback.versionName is null
    private fun resolveVersionName(
        info: PackageInfo?,
        ap: AppPackage?,
    ) = info?.versionName ?: ap?.versionName ?: "null"

    /**
     * Accepts any PackageInfo, installed or read from an archive. It throws
     * IllegalArgumentException when applicationInfo is null. The optional record only supplies
     * values the device data lacks.
     */
    fun toAppInfo(
        packageInfo: PackageInfo,
        ap: AppPackage?,
    ): OnDeviceExternalAttributeSet {
        val appInfo = packageInfo.applicationInfo ?: throw IllegalArgumentException("ApplicationInfo was null.")

        val signatureInfo = AndroidCompatKt.getSignatureInfo(packageInfo)

        // With platform signatures, every current and past signature is hashed. Without them, the
        // current list holds the record's sha1Signature, or nothing. The past list is
        // trustableSha1Signatures, or the current list if that is null. For example, with no
        // record both lists are empty.
        val (signatures, pastSignatures) = when (signatureInfo) {
            is SignatureInfo.Present -> signatureInfo.signatures.map { Digests.ofSignature(it, DigestAlgorithm.Sha1).hex() } to
                signatureInfo.pastSignatures.map { Digests.ofSignature(it, DigestAlgorithm.Sha1).hex() }
            else -> listOfNotNull(ap?.sha1Signature) to (ap?.trustableSha1Signatures ?: listOfNotNull(ap?.sha1Signature))
        }

        // The device minSdk wins, then the record's value, otherwise null. PackageInfoCompat gives
        // the full long version code on every API level.
        return OnDeviceExternalAttributeSet(
            appInfo.packageName,
            PackageInfoCompat.getLongVersionCode(packageInfo),
            resolveVersionName(packageInfo, ap),
            appInfo.targetSdkVersion,
            ApplicationInfoKt.getMinSdkVersion(appInfo) ?: ap?.minSdkVersion,
            signatures,
            pastSignatures,
            packageInfo.lastUpdateTime,
        )
    }

    /**
     * @return null If the file contains invalid data or it is unreliable.
     */
    fun readApkFile(apkLocalUri: String, fallback: AppPackage): OnDeviceExternalAttributeSet? {
        val info = try {
            // Any Throwable from parsing the archive ends the call with null instead of
            // propagating.
            AndroidCompatKt.getPackageArchiveInfo(packageManager, apkLocalUri)
                ?: run {
                    AppLogHub.debug("cannot read the package info from the file. $apkLocalUri")
                    // This return inside run exits readApkFile itself, not just the lambda.
                    return null
                }
        } catch (e: Throwable) {
            // ignore the error caused by the invalid apk file
            return null
        }

        // the file must contain the same package as the fallback
        if (info.packageName != fallback.packageName) throw error("fallback must be the same package")

        // The fallback record fills in signatures, version name and minSdk when the archive does
        // not provide them.
        return toAppInfo(info, fallback)
    }

    /**
     * Maps a store record only, with no device lookup. requireNotNull throws
     * IllegalArgumentException when packageName is null, and the current-signature list has zero
     * or one entry.
     */
    fun toAppPackageRecord(appPackage: AppPackage): RemoteDistributionAttributeSet = RemoteDistributionAttributeSet(
        requireNotNull(appPackage.packageName),
        appPackage.longVersionCode,
        appPackage.versionName,
        appPackage.targetSdkVersion,
        appPackage.minSdkVersion,
        listOfNotNull(appPackage.sha1Signature),
        appPackage.trustableSha1Signatures,
        appPackage.revision,
        appPackage.distributionId,
        appPackage.appOwner.name,
        appPackage.packageMd5,
    )

    fun toInstalledPackage(
        packageInfo: PackageInfo,
        appPackage: AppPackage,
    ): OnDeviceDistributionAttributeSet {
        val appInfo = packageInfo.applicationInfo ?: throw IllegalArgumentException("ApplicationInfo was null.")

        // Rejects packages whose FLAG_INSTALLED bit is clear with IllegalStateException.
        if ((appInfo.flags and ApplicationInfo.FLAG_INSTALLED) == 0) {
            throw IllegalStateException("only installed package is acceptable")
        }

        val signatureInfo = AndroidCompatKt.getSignatureInfo(packageInfo)

        // Unlike toAppInfo, the past-signature fallback is trustableSha1Signatures as is, with no
        // copy of the current signature.
        val (signatures, pastSignatures) = when (signatureInfo) {
            is SignatureInfo.Present -> signatureInfo.signatures.map { Digests.ofSignature(it, DigestAlgorithm.Sha1).hex() } to
                signatureInfo.pastSignatures.map { Digests.ofSignature(it, DigestAlgorithm.Sha1).hex() }
            else -> listOfNotNull(appPackage.sha1Signature) to appPackage.trustableSha1Signatures
        }

        // The mismatch is only logged, and the device signatures are still returned. When the
        // record's signature was used as the fallback, the list contains it, so no warning is
        // logged.
        if (appPackage.sha1Signature != null && !signatures.contains(appPackage.sha1Signature)) {
            // this may happen when data-sync race condition happens, but simply ignore it
            AppLogHub.warn("signature mismatch. this may happen data-sync race condition.")
        }

        // The record must hold installedSerial and installedMd5; if either is null, the non-null
        // assertion throws NullPointerException.
        return OnDeviceDistributionAttributeSet(
            appInfo.packageName,
            PackageInfoCompat.getLongVersionCode(packageInfo),
            resolveVersionName(packageInfo, appPackage),
            appInfo.targetSdkVersion,
            ApplicationInfoKt.getMinSdkVersion(appInfo) ?: appPackage.minSdkVersion,
            signatures,
            pastSignatures,
            packageInfo.lastUpdateTime,
            appPackage.installedSerial!!,
            appPackage.distributionId,
            appPackage.appOwner.name,
            appPackage.installedMd5!!,
        )
    }

    /**
     * Returns null when the package is not installed. Only NameNotFoundException is caught, so the
     * argument and state exceptions from the converters reach the caller.
     */
    fun loadPackageData(packageName: String): PackageData? {
        // look up the package in the store
        val ap = appPackageStore.findByPackageName(packageName)

        try {
            val info = AndroidCompatKt.getInstalledPackageInfo(packageManager, packageName) ?: return null

            // A record whose embeddedSdk is set uses its stored sdkFeatures. Otherwise the
            // features are worked out from manifest meta-data and the record's remote flags.
            return if (ap != null) {
                PackageData.ViaZenveVex(
                    attributeSet = toInstalledPackage(info, ap),
                    activeSdkFeatures = if (ap.embeddedSdk != null) ap.sdkFeatures else collectSdkFeatures(packageName, ap),
                )
            } else {
                PackageData.ViaOther(
                    attributeSet = toAppInfo(info, null),
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // the app is deleted just after inspecting the data from the store
            if (ap != null) {
                // Logged only when a store record exists, because then the store and the device
                // disagree. Without a record a missing package is an ordinary null result.
                AppLogHub.error(e, "inconsistency data was found.")
            }
            return null
        }
    }

    /**
     * Returns the features the manifest's embedded flags enable, plus the other features whose
     * controlling flags are either empty or all present in remoteFeatureFlags. For example, a
     * feature controlled by {A, B} is kept with remote flags {A, B, C} but dropped with {A}.
     */
    fun collectSdkFeatures(
        packageName: String,
        appPackage: AppPackage,
    ): Set<SdkFeature> {
        val info = PackageManagerKt.getPackageInfoCompat(context.packageManager, packageName, PackageManager.GET_META_DATA)

        val source = FeatureSource.MetaData(info)

        // Check the existing flag
        val enabledFeatures = SdkFeature.decode(source.featureFlags)

        // Features already enabled by embedded flags are removed before filtering, so only the
        // rest face the remote-flag check. A feature with no controlling flags is always added.
        val pendingFeatures = SdkFeature.ALL_SDK_FEATURES
            .minus(enabledFeatures) // pick up SdkFeatures that are not determined from the EmbeddedFeatureFlag
            .filter { it.controlledBy.isEmpty() || it.controlledBy.all(appPackage.remoteFeatureFlags::contains) }

        return enabledFeatures + pendingFeatures
    }
}
