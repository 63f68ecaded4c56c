/*
 * Holds the package choices for one app detail view (installed, latest, a specific pick and a
 * distribution) and derives which package is selected for action and which is displayed. Both
 * derived values go through resolveSelectionMode, which is recomputed on every read, so changing
 * any input changes them at once. findIssue checks the selected package against the installed one
 * and the device SDK. Installed mode pins the current selection into effectiveLatestPackage, and
 * updateLatestPackage always clears that pin. The Parcelable methods persist the constructor
 * fields in a fixed order.
 */
package app.dialog

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.pm.PackageInfoCompat
import app.detail.AppDetailFragment
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.Distribution
import identity.key
import identity.packageKey
import transfer.TransferResult

class PackageSelection(
    var distributed: Boolean = false,
    var installedPackage: AppPackage? = null,
    var distribution: Distribution? = null,
    private var latestPackage: AppPackage? = null,
    private var specificPackage: AppPackage? = null,
    var forceShow: Boolean = false,
    var source: AppDetailFragment.PackageEvent? = null,
    var name: String? = null,
    var loaded: Boolean = false,
) : Parcelable {
    /**
     * Each mode fixes which field selectedPackage and displayedPackage return;
     * resolveSelectionMode picks the mode from the current state.
     */
    enum class SelectionMode {
        SELECT_AND_SHOW_INSTALLED_PACKAGE,
        SELECT_AND_SHOW_SPECIFIC_PACKAGE,
        SHOW_LATEST_OR_HEAD_WHEN_DG_MANAGED_APK_IS_INSTALLED,
        SHOW_LATEST_OR_HEAD_PACKAGE_WHEN_OTHERWISE,
    }

    /**
     * Null whenever installedMode is false. While set, it overrides latestPackage in
     * effectiveLatestPackage.
     */
    private var installedSelection: AppPackage? = null
    private var installedMode: Boolean = false

    // The package pinned while installed mode is on, otherwise the latest package
    val effectiveLatestPackage: AppPackage?
        get() = installedSelection ?: latestPackage

    fun updateLatestPackage(latestPackage: AppPackage?) {
        this.latestPackage = latestPackage
        // A new latest package always turns installed mode off and drops any pinned package.
        updateInstalledMode(false)
    }

    // Pins the currently selected package while installed mode is on
    fun updateInstalledMode(installedMode: Boolean) {
        this.installedMode = installedMode
        // This is evaluated after installedMode is set. With no specific package it pins
        // installedPackage. With a specific package whose packageKey differs from the effective
        // latest one, it pins that specific package.
        installedSelection = if (installedMode) selectedPackage else null
    }

    fun updateSpecificPackage(specificPackage: AppPackage?) {
        this.specificPackage = specificPackage
    }

    /**
     * Trace: if the specific and effective latest packages share a packageKey, the result is
     * installedPackage. A specific package alone gives specificPackage through displayedPackage.
     * Both remaining modes end at installedPackage.
     */
    val selectedPackage: AppPackage?
        get() = when (resolveSelectionMode()) {
            SelectionMode.SELECT_AND_SHOW_INSTALLED_PACKAGE,
            SelectionMode.SHOW_LATEST_OR_HEAD_WHEN_DG_MANAGED_APK_IS_INSTALLED,
                -> installedPackage

            SelectionMode.SELECT_AND_SHOW_SPECIFIC_PACKAGE,
            SelectionMode.SHOW_LATEST_OR_HEAD_PACKAGE_WHEN_OTHERWISE,
                -> displayedPackage
        }

    val requireSelectedPackage: AppPackage
        get() = requireNotNull(selectedPackage)

    /**
     * Selected and displayed differ only in the first mode, where installedPackage is acted on
     * while specificPackage is shown. With a latest or pinned package and no specific one,
     * effectiveLatestPackage is shown.
     */
    val displayedPackage: AppPackage?
        get() = when (resolveSelectionMode()) {
            SelectionMode.SELECT_AND_SHOW_INSTALLED_PACKAGE,
            SelectionMode.SELECT_AND_SHOW_SPECIFIC_PACKAGE,
                -> specificPackage

            SelectionMode.SHOW_LATEST_OR_HEAD_WHEN_DG_MANAGED_APK_IS_INSTALLED,
                -> effectiveLatestPackage

            SelectionMode.SHOW_LATEST_OR_HEAD_PACKAGE_WHEN_OTHERWISE,
                -> installedPackage
        }

    val requireDisplayedPackage: AppPackage
        get() = requireNotNull(displayedPackage)

    val isValid: Boolean
        get() = findIssue == null

    /**
     * Checks run in this order and the first that holds decides the result. A package that is both
     * a downgrade and above the device SDK therefore reports the minimum SDK result, Completed.
     */
    val findIssue: TransferResult?
        get() = when {
            isMinSdkUnsupported() -> TransferResult.Completed
            isDowngrade() -> TransferResult.Skipped
            isTargetSdkRestricted() -> TransferResult.Failed
            isSignatureUntrusted() -> TransferResult.Unchanged
            else -> null
        }

    override fun describeContents(): Int = 0

    /**
     * Field order here must match createFromParcel exactly. Booleans are written as 0 or 1, and
     * source is preceded by a presence flag and written by enum name. installedMode and
     * installedSelection are not written, so a restored instance starts with installed mode off
     * and no pin.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeInt(if (distributed) 1 else 0)
            writeParcelable(installedPackage, flags)
            writeParcelable(distribution, flags)
            writeParcelable(latestPackage, flags)
            writeParcelable(specificPackage, flags)
            writeInt(if (forceShow) 1 else 0)

            source?.let {
                writeInt(1)
                writeString(it.name)
            } ?: writeInt(0)

            writeString(name)
            writeInt(if (loaded) 1 else 0)
        }
    }

    val requireInstalledPackage: AppPackage
        get() = requireNotNull(installedPackage)

    val requireDistribution: Distribution
        get() = requireNotNull(distribution)

    /**
     * False when there is no effective latest package; otherwise it compares that package's key
     * with the displayed package's key.
     */
    val isOnSameDistribution: Boolean
        get() = effectiveLatestPackage?.let { it.key == displayedPackage?.key } ?: false

    val matchesSelection: Boolean
        get() {
            // Installed mode always matches. Otherwise, a set distribution is compared by
            // accessKey against the latest package's distributionId. A latest package on a
            // distribution is compared by key, and any other by packageKey, against the displayed
            // package.
            if (installedMode) return true

            val latest = effectiveLatestPackage ?: return false
            val targetDistribution = distribution

            val matches = when {
                targetDistribution != null -> latest.distributionId == targetDistribution.accessKey
                latest.isOnDistribution -> latest.key == displayedPackage?.key
                else -> latest.packageKey == displayedPackage?.packageKey
            }
            if (!matches) return false

            return true
        }

    /**
     * When both the effective latest and installed packages are null, the two sides are equal, so
     * this returns false.
     */
    val differsFromInstalled: Boolean
        get() = effectiveLatestPackage?.key != installedPackage?.key

    private fun resolveSelectionMode(): SelectionMode {
        val specific = specificPackage
        val latest = effectiveLatestPackage

        return when {
            // Example: a specific package with the same packageKey as the latest one yields this
            // first mode even while installed mode is on.
            specific != null && latest != null && specific.packageKey == latest.packageKey -> {
                SelectionMode.SELECT_AND_SHOW_INSTALLED_PACKAGE
            }

            specific != null -> {
                SelectionMode.SELECT_AND_SHOW_SPECIFIC_PACKAGE
            }

            // installedMode alone reaches this branch, even when no latest or pinned package
            // exists.
            installedMode || latest != null -> {
                SelectionMode.SHOW_LATEST_OR_HEAD_WHEN_DG_MANAGED_APK_IS_INSTALLED
            }

            else -> {
                SelectionMode.SHOW_LATEST_OR_HEAD_PACKAGE_WHEN_OTHERWISE
            }
        }
    }

    private fun isMinSdkUnsupported(): Boolean {
        // Example: minSdkVersion 34 on a device running SDK 33 is unsupported. A missing selected
        // package or a missing minSdkVersion counts as supported.
        return selectedPackage?.minSdkVersion?.let { minSdkVersion ->
            minSdkVersion > Build.VERSION.SDK_INT
        } ?: false
    }

    private fun isDowngrade(): Boolean {
        // Compares only when the installed package carries PackageInfo, and in that case
        // requireSelectedPackage throws if nothing is selected. Example: installed version code 12
        // against selected 10 is a downgrade.
        return installedPackage?.installedPackageInfo
            ?.let { installedPackageInfo ->
                PackageInfoCompat.getLongVersionCode(installedPackageInfo) > requireSelectedPackage.longVersionCode
            }
            ?: false
    }

    private fun isTargetSdkRestricted(): Boolean {
        // Below API 23 there is no restriction. Example: installed target 30 with selected target
        // 22 is restricted, while 23 against 23 is not. Any missing value yields false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false

        return selectedPackage
            ?.targetSdkVersion
            ?.let { targetSdkVersion ->
                installedPackage
                    ?.installedPackageInfo
                    ?.applicationInfo
                    ?.targetSdkVersion
                    ?.let { installedTargetSdkVersion ->
                        installedTargetSdkVersion >= 23 && targetSdkVersion < 23
                    }
                    ?: false
            }
            ?: false
    }

    private fun isSignatureUntrusted(): Boolean {
        val installedSignature = installedPackage?.installedSignature ?: return false
        // With no selected package the trusted set is empty, so any installed signature counts as
        // untrusted.
        val trustedSignatures = selectedPackage?.trustableSha1Signatures.orEmpty()
        return installedSignature !in trustedSignatures
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PackageSelection> {
            // The name is read only when the flag is 1, and writeToParcel writes 1 only together
            // with a name. The non-null assertion therefore holds for parcels written by this
            // class, and valueOf throws on an unknown name.
            override fun createFromParcel(source: Parcel): PackageSelection {
                return source.run {
                    PackageSelection(
                        distributed = readInt() != 0,
                        installedPackage = readParcelable(PackageSelection::class.java.classLoader),
                        distribution = readParcelable(PackageSelection::class.java.classLoader),
                        latestPackage = readParcelable(PackageSelection::class.java.classLoader),
                        specificPackage = readParcelable(PackageSelection::class.java.classLoader),
                        forceShow = readInt() != 0,
                        source = if (readInt() != 0) AppDetailFragment.PackageEvent.valueOf(readString()!!) else null,
                        name = readString(),
                        loaded = readInt() != 0,
                    )
                }
            }

            override fun newArray(size: Int): Array<PackageSelection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
