/*
 * Gathers a snapshot of device properties into one CapturedDeviceState: build fields, battery,
 * memory, storage, display and network state. collect calls each private reader in turn and passes
 * the JSONObject it returns to putAll. Every key is the reading class's name, a '$' and the
 * property name, e.g. android.app.ActivityManager$MemoryInfo$totalMem. Storage, memory and
 * per-field build reads catch and log failures, which leaves those keys out. One instance is
 * created lazily by getInstance with double-checked locking and holds only the application
 * context.
 */
package app.core

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Build
import android.os.StatFs

import androidx.core.content.ContextCompat

import com.zenvevex.api.entity.v2.CapturedDeviceState

import logging.AppLogHub

import org.json.JSONObject

/**
 * Collector for device state information
 */
class DeviceStateCollector
private constructor (context: Context) {
    // The application context lives as long as the process, so the singleton does not pin an
    // Activity that happened to be passed in.
    private val appContext: Context = context.applicationContext

    private fun getBatteryInfo(): JSONObject {
        val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver for this sticky broadcast just returns the last battery
        // intent without subscribing to anything.
        val batteryStatus: Intent? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the overload that takes receiver-export flags is used.
                appContext.registerReceiver(null, iFilter, Context.RECEIVER_EXPORTED)
            } else {
                appContext.registerReceiver(null, iFilter)
            }

        val capturedDeviceState = JSONObject()

        // With no sticky battery intent, the returned object is empty.
        if (batteryStatus != null) {
            val key = BatteryManager::class.java.name

            // Int.MIN_VALUE marks a missing extra, so an absent value can be told apart from a
            // real 0.
            capturedDeviceState.put("$key\$status", batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, Int.MIN_VALUE))
            capturedDeviceState.put("$key\$level", batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, Int.MIN_VALUE))
            capturedDeviceState.put("$key\$scale", batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, Int.MIN_VALUE))
            capturedDeviceState.put("$key\$plugged", batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, Int.MIN_VALUE))
            capturedDeviceState.put("$key\$health", batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, Int.MIN_VALUE))
            capturedDeviceState.put("$key\$voltage", batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, Int.MIN_VALUE))
            capturedDeviceState.put("$key\$temperature", batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE))
        }

        return capturedDeviceState
    }

    private fun getBuildInfo(): JSONObject = collectFields(Build::class.java)

    // Reads every declared field, static or not, of cls by reflection from a fresh no-arg
    // instance; for Build that yields keys like android.os.Build$MODEL.
    private fun <T> collectFields(cls: Class<T>): JSONObject {
        val buildObj = cls.newInstance()

        val result = JSONObject()
        cls.declaredFields.forEach {
            val key = "${cls.name}\$${it.name}"
            try {
                // Opens private fields for reading; if a single field can't be read, the failure
                // is logged and the loop moves on to the next field.
                it.isAccessible = true

                val value = it.get(buildObj)
                // Nulls are dropped, and strings are kept only up to 128 characters: a
                // 128-character value is stored, a 129-character one is skipped, and non-string
                // values are kept.
                val isValidString = value is String && value.length <= 128
                if (value != null && (value !is String || isValidString)) {
                    result.put(key, value)
                }
            } catch (th: Throwable) {
                AppLogHub.logFailure("Failed to collect device states: $key", th)
            }
        }
        return result
    }

    private fun getDisplayInfo(): JSONObject {
        val metrics = appContext.resources.displayMetrics

        val key = metrics::class.java.name

        val displayInfo = JSONObject()
        displayInfo.put("$key\$density", metrics.density)
        displayInfo.put("$key\$densityDpi", metrics.densityDpi)
        displayInfo.put("$key\$scaledDensity", metrics.scaledDensity)
        displayInfo.put("$key\$widthPixels", metrics.widthPixels)
        displayInfo.put("$key\$heightPixels", metrics.heightPixels)

        return displayInfo
    }

    private fun getStorageInfo(): JSONObject {
        val result = JSONObject()
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, in which case
            // no storage keys are added.
            appContext
                .getExternalFilesDir(null)
                ?.run {
                    val stat = StatFs(path)

                    val key = stat::class.java.name

                    // The block counts are in units of blockSizeLong; the three byte totals below
                    // are the same figures already multiplied out.
                    result.put("$key\$blockSizeLong", stat.blockSizeLong)
                    result.put("$key\$blockCountLong", stat.blockCountLong)
                    result.put("$key\$availableBlocksLong", stat.availableBlocksLong)
                    result.put("$key\$freeBlocksLong", stat.freeBlocksLong)

                    result.put("$key\$totalBytes", stat.totalBytes)
                    result.put("$key\$freeBytes", stat.freeBytes)
                    result.put("$key\$availableBytes", stat.availableBytes)
                }
        } catch (ex: Exception) {
            AppLogHub.logFailure("Failed to collect internal file system stats", ex)
        }

        return result
    }

    // Returns an empty object if the ActivityManager is missing or any call throws.
    private fun getMemoryInfo() = try {
        val capturedDeviceState = JSONObject()
        val info = ActivityManager.MemoryInfo()
        getActivityManager()?.run {
            // Fills info in place; its fields are only meaningful after this call.
            getMemoryInfo(info)

            val key = info::class.java.name
            capturedDeviceState.put("$key\$totalMem", info.totalMem)
            capturedDeviceState.put("$key\$lowMemory", info.lowMemory)
            capturedDeviceState.put("$key\$availMem", info.availMem)
            capturedDeviceState.put("$key\$threshold", info.threshold)
        }
        capturedDeviceState
    } catch (ex: Exception) {
        AppLogHub.logFailure("Failed to collect memory info", ex)
        JSONObject()
    }

    private fun getNetworkInfo(): JSONObject {
        val connectivityManager = getConnectivityManager()
        if (connectivityManager == null) {
            AppLogHub.logFailureMessage("Failed to get ConnectivityManager")
            return JSONObject()
        }

        val ret = JSONObject()

        // API 23+ reads capabilities of the active network; older versions fall back to the
        // deprecated NetworkInfo below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null capabilities result leaves the object empty.
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.run {
                val key = NetworkCapabilities::class.java.name

                ret.put("$key\$NET_CAPABILITY_MMS", hasCapability(NetworkCapabilities.NET_CAPABILITY_MMS))
                ret.put("$key\$NET_CAPABILITY_SUPL", hasCapability(NetworkCapabilities.NET_CAPABILITY_SUPL))
                ret.put("$key\$NET_CAPABILITY_DUN", hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN))
                ret.put("$key\$NET_CAPABILITY_FOTA", hasCapability(NetworkCapabilities.NET_CAPABILITY_FOTA))
                ret.put("$key\$NET_CAPABILITY_IMS", hasCapability(NetworkCapabilities.NET_CAPABILITY_IMS))
                ret.put("$key\$NET_CAPABILITY_CBS", hasCapability(NetworkCapabilities.NET_CAPABILITY_CBS))
                ret.put("$key\$NET_CAPABILITY_WIFI_P2P", hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P))
                ret.put("$key\$NET_CAPABILITY_IA", hasCapability(NetworkCapabilities.NET_CAPABILITY_IA))
                ret.put("$key\$NET_CAPABILITY_RCS", hasCapability(NetworkCapabilities.NET_CAPABILITY_RCS))
                ret.put("$key\$NET_CAPABILITY_XCAP", hasCapability(NetworkCapabilities.NET_CAPABILITY_XCAP))
                ret.put("$key\$NET_CAPABILITY_EIMS", hasCapability(NetworkCapabilities.NET_CAPABILITY_EIMS))
                ret.put(
                    "$key\$NET_CAPABILITY_NOT_METERED",
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                )
                ret.put(
                    "$key\$NET_CAPABILITY_INTERNET",
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                )
                ret.put(
                    "$key\$NET_CAPABILITY_NOT_RESTRICTED",
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                )
                ret.put(
                    "$key\$NET_CAPABILITY_TRUSTED",
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                )
                ret.put(
                    "$key\$NET_CAPABILITY_NOT_VPN",
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                )
                // The key spells VALIDATE while the flag read is NET_CAPABILITY_VALIDATED;
                // renaming the key would change what consumers of the snapshot receive.
                ret.put(
                    "$key\$NET_CAPABILITY_VALIDATE",
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                )
                ret.put(
                    "$key\$NET_CAPABILITY_CAPTIVE_PORTAL",
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
                )

                ret.put("$key\$TRANSPORT_CELLULAR", hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                ret.put("$key\$TRANSPORT_WIFI", hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                ret.put("$key\$TRANSPORT_BLUETOOTH", hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
                ret.put("$key\$TRANSPORT_ETHERNET", hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                ret.put("$key\$TRANSPORT_VPN", hasTransport(NetworkCapabilities.TRANSPORT_VPN))

                ret.put("$key\$linkDownstreamBandwidthKbps", linkDownstreamBandwidthKbps)
                ret.put("$key\$linkUpstreamBandwidthKbps", linkUpstreamBandwidthKbps)

                // signalStrength exists only from API 29, so older devices just omit this key.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // API Level 29+:
                    ret.put("$key\$signalStrength", signalStrength)
                }
            }
        } else {
            //noinspection deprecation
            connectivityManager.activeNetworkInfo?.run {
                val key = NetworkInfo::class.java.name

                ret.put("$key\$isConnected", isConnected)
                ret.put("$key\$isConnectedOrConnecting", isConnectedOrConnecting)
                ret.put("$key\$isFailover", isFailover)
                ret.put("$key\$isRoaming", isRoaming)
                ret.put("$key\$detailedState", detailedState)
                // org.json drops a key whose value is null, so a null extraInfo or reason leaves
                // no entry at all.
                ret.put("$key\$extraInfo", extraInfo)
                ret.put("$key\$reason", reason)
                ret.put("$key\$state", state)
                ret.put("$key\$subtype", subtype)
                ret.put("$key\$subtypeName", subtypeName)
                ret.put("$key\$typeName", typeName)
            }
        }

        return ret
    }

    // ContextCompat returns null when the service is not available, and both callers handle that
    // case.
    private fun getActivityManager(): ActivityManager? = ContextCompat.getSystemService(appContext, ActivityManager::class.java)
    private fun getConnectivityManager(): ConnectivityManager? = ContextCompat.getSystemService(appContext, ConnectivityManager::class.java)

    // Builds a new snapshot on every call, with nothing cached; each group prefixes its keys with
    // a different class name, so no group overwrites another.
    fun collect(): CapturedDeviceState {
        val capturedDeviceState = CapturedDeviceState()

        capturedDeviceState.putAll(getBuildInfo())
        capturedDeviceState.putAll(getBatteryInfo())
        capturedDeviceState.putAll(getMemoryInfo())
        capturedDeviceState.putAll(getStorageInfo())
        capturedDeviceState.putAll(getDisplayInfo())
        capturedDeviceState.putAll(getNetworkInfo())

        return capturedDeviceState
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: DeviceStateCollector? = null
        private val lock: Any = Any()

        fun getInstance(context: Context): DeviceStateCollector {
            // Fast path: once created, the instance is returned without taking the lock.
            if (instance != null) {
                return instance!!
            }

            synchronized(lock) {
                // Second check under the lock, so two threads that both passed the first check
                // don't each create an instance.
                if (instance != null) {
                    return instance!!
                }

                // Only the first caller's context is used; contexts passed on later calls are
                // ignored.
                instance = DeviceStateCollector(context)
            }

            return instance!!
        }
    }
}
