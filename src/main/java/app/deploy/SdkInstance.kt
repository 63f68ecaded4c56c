/*
 * Holds the single per-process SDK instance: the device token as its id, this app's package data
 * and its launch info. create builds it once using double-checked locking.
 */
package app.deploy

import android.content.Context
import app.preference.LaunchInfo

class SdkInstance(
    val instanceId: String,
    val packageData: PackageData,
    val bootAttributeSet: PackageAttributes,
) {
    val buildType: String = "release"

    private var started = false

    val isStarted: Boolean
        get() = started

    companion object {
        @Volatile
        private var instance: SdkInstance? = null

        private val lock = Any()

        @JvmStatic
        fun create(context: Context): SdkInstance {
            // confirm the instance first
            instance?.let { return it }

            // The inspector and the device token are obtained outside the lock. Racing threads may
            // each fetch them, but only the first inside the lock stores an instance.
            val inspector = PackageInspector.getOrCreate(context)

            val instanceId = DeviceTokenProvider.instance.getDeviceToken(context)

            synchronized(lock) {
                // confirm the instance again
                instance?.let { return it }

                // The host app must be found by loadPackageData; a null result throws
                // NullPointerException here.
                val packageData = inspector.loadPackageData(context.packageName)!!

                val bootAttributeSet = LaunchInfo(context)

                instance = SdkInstance(
                    instanceId,
                    packageData,
                    bootAttributeSet,
                )
            }

            return instance!!
        }
    }
}
