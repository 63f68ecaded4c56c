/*
 * Records the app's launch history in the common shared preferences and exposes it through
 * PackageAttributes. The init block reads what the previous launch stored (first-launch flag,
 * platform release, version code and name), derives the "previous" values, then writes the current
 * values back for the next launch. Because every construction performs this write, a second
 * instance in the same process sees the current values as the last ones. shouldCheckRemote is true
 * only before the first write, and shouldCheckSignatures passes this object to
 * AttributeSetComparator.
 */
package app.preference

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import app.deploy.AttributeSetComparator
import app.deploy.PackageAttributes
import app.extensions.ZenveVexExtensionsKt.getCommonSharedPreferences

internal class LaunchInfo(
    private val preferences: SharedPreferences,
    private val currentVersionCode: Long,
    private val currentBuildRelease: String,
    private val currentVersionName: String
) : PackageAttributes {
    /**
     * Uses the device's platform release and a fixed version code and name as the current values.
     */
    constructor(context: Context) : this(
        getCommonSharedPreferences(context),
        12400L,
        Build.VERSION.RELEASE,
        "1.24.0-self-host"
    )

    private val firstLaunch: Boolean
    val previousPlatformVersion: String
    private val previousVersionCode: Long
    val previousVersionName: String

    /**
     * Returns the release stored by the previous launch, or the current release when none is
     * stored.
     */
    override fun packageName(): String =
        lastPlatformVersion

    override fun versionName(): String =
        currentBuildRelease

    override fun versionCode(): Long =
        lastVersionCode

    /**
     * Returns the stored older version code, which is 11299 whenever the last version code is
     * below 11300.
     */
    override fun installedAtInMillis(): Long =
        previousVersionCode

    override fun lastUpdatedAtInMillis(): Long =
        currentVersionCode

    private val lastPlatformVersion: String
    private val lastVersionName: String

    override fun shouldCheckSignatures(): Boolean =
        AttributeSetComparator.areAttributesChanged(this)

    /**
     * True only when the first-launch key is absent, because init stores false on every
     * construction.
     */
    override fun shouldCheckRemote(): Boolean =
        firstLaunch

    override fun distributionId(): String =
        lastVersionName

    override fun apkMd5(): String =
        currentVersionName

    private val lastVersionCode: Long

    init {
        firstLaunch = preferences.getBoolean(PREF_KEY_FIRST_LAUNCH, true)
        lastPlatformVersion = requireNotNull(preferences.getString(PREF_KEY_LAST_PLATFORM_VERSION, currentBuildRelease))
        // older versions stored the version code as an int under another key
        lastVersionCode = if (preferences.contains(PREF_KEY_LAST_VERSION_CODE)) {
            // The legacy Int value is widened here, and the edit below deletes its key, so later
            // launches read the Long key.
            preferences.getInt(PREF_KEY_LAST_VERSION_CODE, currentVersionCode.toInt()).toLong()
        } else {
            preferences.getLong(PREF_KEY_LAST_VERSION_CODE_LONG, currentVersionCode)
        }
        lastVersionName = requireNotNull(preferences.getString(PREF_KEY_LAST_VERSION_NAME, currentVersionName))

        // For example, a stored last code of 11200 gives "unknown", 11299 and "unknown", while
        // 12000 reads the stored older values, falling back to the current ones.
        if (versionCode() < VERSION_WITH_ATTRIBUTE_SET) {
            previousPlatformVersion = "unknown"
            previousVersionCode = PREVIOUS_VERSION_CODE_LONG_DEFAULT
            previousVersionName = "unknown"
        } else {
            // The non-null current value is passed as the default, so a missing key yields that
            // value.
            previousPlatformVersion = preferences.getString(PREF_KEY_OLD_PLATFORM_VERSION, currentBuildRelease)!!
            previousVersionCode = preferences.getLong(PREF_KEY_OLD_VERSION_CODE, currentVersionCode)
            previousVersionName = preferences.getString(PREF_KEY_OLD_VERSION_NAME, currentVersionName)!!
        }

        preferences.edit {
            putBoolean(PREF_KEY_FIRST_LAUNCH, false)
            putString(PREF_KEY_LAST_PLATFORM_VERSION, currentBuildRelease)
            putString(PREF_KEY_LAST_VERSION_NAME, currentVersionName)
            putLong(PREF_KEY_LAST_VERSION_CODE_LONG, currentVersionCode)
            // Inside the edit, contains still reflects the stored state, since pending edits are
            // not visible until applied.
            if (preferences.contains(PREF_KEY_LAST_VERSION_CODE)) {
                remove(PREF_KEY_LAST_VERSION_CODE)
            }
            // The older values are written only on a first launch or after an upgrade from below
            // 11300. For instance, a fresh install reads the default code 12400 and stores the
            // current release, 12400 and name as the older values, which later launches then keep
            // unchanged.
            if (shouldCheckRemote() || versionCode() < VERSION_WITH_ATTRIBUTE_SET) {
                putString(PREF_KEY_OLD_PLATFORM_VERSION, previousPlatformVersion)
                putLong(PREF_KEY_OLD_VERSION_CODE, previousVersionCode)
                putString(PREF_KEY_OLD_VERSION_NAME, previousVersionName)
            }
        }
    }

    companion object {
        /**
         * Version codes below this threshold make init use the fixed "unknown" older values
         * instead of the stored ones.
         */
        const val VERSION_WITH_ATTRIBUTE_SET: Long = 11300

        private const val PREVIOUS_VERSION_CODE_LONG_DEFAULT = 11299L

        private const val PREF_KEY_FIRST_LAUNCH = "firstLaunch"
        private const val PREF_KEY_LAST_PLATFORM_VERSION = "lastPlatformVersion"
        private const val PREF_KEY_LAST_VERSION_CODE = "lastVersionCode"
        private const val PREF_KEY_LAST_VERSION_CODE_LONG = "p.LLVC"
        private const val PREF_KEY_LAST_VERSION_NAME = "p.LVN"
        private const val PREF_KEY_OLD_PLATFORM_VERSION = "p.OPV"
        private const val PREF_KEY_OLD_VERSION_CODE = "p.OVC"
        private const val PREF_KEY_OLD_VERSION_NAME = "p.OVN"
    }
}
