package com.zenvevex.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.preference.CaptureFeaturePreferences
import com.zenvevex.R
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.replaycapture.service.ScreenRecordingService
import logging.AppLogHub

/**
 * Asks for the MediaProjection consent and starts the replay capture's recording service with it. It shows nothing
 * of its own: it finishes with RESULT_OK once the service has started, or with the consent's result when refused.
 */
class ReplayCaptureLauncherActivity : Activity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the consent's result still arrives through onActivityResult, so it is asked once.
        if (savedInstanceState != null) return
        val mediaProjectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        try {
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION)
        } catch (ex: ActivityNotFoundException) {
            AppLogHub.tag("ReplayCaptureLauncher").error(ex, "MediaProjection consent activity not found on this device")
            abortLaunch()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_MEDIA_PROJECTION) return

        if (resultCode != RESULT_OK || data == null) {
            setResult(resultCode)
            finish()
            return
        }

        // The app whose crash ends the recording, and whose replay the preview posts.
        intent.getStringExtra(EXTRA_PACKAGE_NAME)?.let { CaptureFeaturePreferences.fromContext(this).targetPackageName = it }

        val timeout = Runnable { abortLaunch() }
        ScreenRecordingService.pendingStart = Runnable {
            handler.removeCallbacks(timeout)
            handler.post {
                setResult(RESULT_OK)
                finish()
            }
        }
        ContextCompat.startForegroundService(this, ScreenRecordingService.createStartIntent(this, data))
        handler.postDelayed(timeout, 10_000L)
    }

    private fun abortLaunch() {
        ScreenRecordingService.pendingStart = null
        Toast.makeText(this, R.string.replay_capture_launcher_error, Toast.LENGTH_LONG).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        ScreenRecordingService.pendingStart = null
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_MEDIA_PROJECTION = 1
        private const val EXTRA_PACKAGE_NAME = "com.zenvevex.activity.ReplayCaptureLauncherActivity.package_name"

        /** The recording captures the apps' sound as well, which Android allows from 10 (Q) on. */
        @JvmStatic
        fun isDeviceSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        /** Starts the capture for [appPackage]: it becomes the target package. */
        @JvmStatic
        fun createIntent(context: Context, appPackage: AppPackage): Intent =
            Intent(context, ReplayCaptureLauncherActivity::class.java).putExtra(EXTRA_PACKAGE_NAME, appPackage.packageName)

        /** Starts the capture again for the target package chosen before. */
        @JvmStatic
        fun startReplayCapture(context: Context) {
            context.startActivity(Intent(context, ReplayCaptureLauncherActivity::class.java))
        }

        /** True once a target package has been chosen, so a capture can be resumed for it. */
        @JvmStatic
        fun isReplayCaptureEnabled(context: Context): Boolean =
            CaptureFeaturePreferences.fromContext(context).targetPackageName != null
    }
}
