/*
 * Receives a private crash broadcast carrying a package name and a capture id, and on a background
 * task tells ScreenRecordingService that the capture crashed. It does so only when that package's
 * cached remote flags include replay capture, the device is supported, and the package equals the
 * configured target package. sendCrashBroadcast builds the explicit intent that onReceive parses,
 * so the action and both extra keys must match between them.
 */
package com.zenvevex.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.extensions.launchInBackground
import app.model.AppPackageStore
import app.preference.CaptureFeaturePreferences
import com.zenvevex.activity.ReplayCaptureLauncherActivity
import com.zenvevex.api.entity.RemoteFeatureFlag
import com.zenvevex.replaycapture.service.ScreenRecordingService
import java.util.UUID

internal class AppCrashEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent, or any other action, is dropped silently.
        if (intent == null || context == null || intent.action != ACTION_APP_CRASH) return

        val packageName = requireNotNull(intent.getStringExtra(EXTRA_PACKAGE_NAME))
        // A missing id or text that is not a UUID throws here on the receiver thread, before any
        // background work starts.
        val captureId = requireNotNull(UUID.fromString(intent.getStringExtra(EXTRA_CAPTURE_ID)))

        launchInBackground {
            // Both checks run inside the background task; the feature-flag check comes first, and
            // the service starts only if both pass.
            if (context.isReplayCaptureEnabled(packageName) && context.isPackageAllowed(packageName)) {
                context.startService(ScreenRecordingService.createCrashedIntent(context, captureId))
            }
        }
    }

    private fun Context.isPackageAllowed(packageName: String): Boolean {
        val featurePreferences = CaptureFeaturePreferences.fromContext(this)
        return featurePreferences.targetPackageName == packageName
    }

    private fun Context.isReplayCaptureEnabled(packageName: String): Boolean {
        val appPackageStore = AppPackageStore.getInstance(this)
        val appPackage = appPackageStore.findCached(packageName)

        // A package missing from the cache, or one with null flags, yields false.
        return appPackage?.remoteFeatureFlags?.contains(RemoteFeatureFlag.ReplayCapture) == true && ReplayCaptureLauncherActivity.isDeviceSupported()
    }

    companion object {
        private const val ACTION_APP_CRASH = "com.zenvevex.action.APP_CRASH"
        private const val EXTRA_PACKAGE_NAME = "com.zenvevex.extra.PACKAGE_NAME"
        private const val EXTRA_CAPTURE_ID = "com.zenvevex.extra.CAPTURE_ID"

        @JvmStatic
        fun sendCrashBroadcast(context: Context, packageName: String, captureId: UUID) {
            context.sendBroadcast(
                Intent(context, AppCrashEventReceiver::class.java).apply {
                    action = ACTION_APP_CRASH
                    putExtra(EXTRA_PACKAGE_NAME, packageName)
                    // The UUID travels as a string and is parsed back in onReceive.
                    putExtra(EXTRA_CAPTURE_ID, captureId.toString())
                }
            )
        }
    }
}
