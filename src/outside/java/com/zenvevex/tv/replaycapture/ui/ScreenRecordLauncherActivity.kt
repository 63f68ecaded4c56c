/*
 * Asks the user for screen capture consent through MediaProjectionManager, then starts
 * ScreenRecordingService in the foreground with the consent data and the target details from this
 * activity's launch intent. Before starting the service it stores a callback in
 * ScreenRecordingService.pendingStartCallback; when that callback runs, a 10-second timeout is
 * cancelled and the activity finishes with RESULT_OK. If the timeout fires first, the callback is
 * cleared, an error toast is shown and the result is RESULT_CANCELED. Callers build the launch
 * intent with createIntent and learn the outcome from this activity's result.
 */
package com.zenvevex.tv.replaycapture.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zenvevex.tv.replaycapture.R
import com.zenvevex.tv.replaycapture.service.ScreenRecordingService
import io.sentry.e_2
import io.sentry.h3_2
import io.sentry.l2_2
import logging.AppLogger

class ScreenRecordLauncherActivity : Activity() {

    /**
     * Bound to the main looper so the timeout and the finish always run on the UI thread,
     * whichever thread calls onServiceStarted.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun finishWithSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * A denied request or a missing data intent passes the consent screen's result code on
     * unchanged; other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_MEDIA_PROJECTION -> {
                if (resultCode == RESULT_OK && data != null) {
                    startRecording(data)
                } else {
                    setResult(resultCode)
                    finish()
                }
            }

            else -> {}
        }
    }

    /**
     * The callback is stored before the service is started so it is already in place when the
     * service looks for it; the same timeout object is later used to cancel the delayed abort.
     */
    private fun startRecording(data: Intent) {
        val timeout = Runnable { abortLaunch() }
        ScreenRecordingService.pendingStartCallback = Runnable {
            onServiceStarted(timeout)
        }
        startForegroundService(
            ScreenRecordingService.createStartIntent(
                context = this,
                mediaProjectionResultData = data,
                targetPackageName = intent.getStringExtra(EXTRA_TARGET_PACKAGE_NAME),
                targetAppName = intent.getStringExtra(EXTRA_TARGET_APP_NAME),
                targetOwner = intent.getStringExtra(EXTRA_TARGET_OWNER),
                targetRevision = intent.getLongExtra(EXTRA_TARGET_REVISION, 0L),
                targetDistributionId = intent.getStringExtra(EXTRA_TARGET_DISTRIBUTION_ID)
            )
        )
        handler.postDelayed(timeout, 10_000L)
    }

    /**
     * Removes the pending abort, then posts finishing to the main thread, since this can run on
     * whatever thread invokes the stored callback.
     */
    private fun onServiceStarted(timeout: Runnable) {
        handler.removeCallbacks(timeout)
        handler.post { finishWithSuccess() }
    }

    /**
     * Clearing the callback first stops a late service start from finishing this activity a second
     * time.
     */
    private fun abortLaunch() {
        ScreenRecordingService.pendingStartCallback = null
        Toast.makeText(this, R.string.screen_record_launcher_error_msg, Toast.LENGTH_LONG).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only on first creation; after recreation the consent request is already pending and
        // its result arrives through onActivityResult.
        if (savedInstanceState == null) {
            val mediaProjectionManager =
                getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            // On Android 14 and later the request is tied to the default display via
            // MediaProjectionConfig; older versions use the plain capture intent.
            val captureIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mediaProjectionManager.createScreenCaptureIntent(
                    MediaProjectionConfig.createConfigForDefaultDisplay()
                )
            } else {
                mediaProjectionManager.createScreenCaptureIntent()
            }
            try {
                startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION)
            } catch (ex: ActivityNotFoundException) {
                AppLogger.tag("ScreenRecordLauncher").e(ex, "MediaProjection consent activity not found on this device")
                l2_2.h(
                    e_2().apply {
                        w("replaycapture")
                        z("MediaProjection consent activity not found on this device")
                        y(h3_2.WARNING)
                    }
                )
                Toast.makeText(this, R.string.screen_record_launcher_error_no_consent_activity, Toast.LENGTH_LONG).show()
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Drops the pending timeout and any posted finish, and clears the static callback so the
        // service holds no reference to a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        ScreenRecordingService.pendingStartCallback = null
        super.onDestroy()
    }

    companion object {
        /**
         * Only this request code is handled in onActivityResult.
         */
        private const val REQUEST_MEDIA_PROJECTION = 1

        /**
         * Extra keys carry the full class name as a prefix to keep them apart from other extras.
         */
        private const val EXTRA_TARGET_PACKAGE_NAME = "com.zenvevex.tv.replaycapture.ScreenRecordLauncherActivity.target_package_name"
        private const val EXTRA_TARGET_APP_NAME = "com.zenvevex.tv.replaycapture.ScreenRecordLauncherActivity.target_app_name"
        private const val EXTRA_TARGET_OWNER = "com.zenvevex.tv.replaycapture.ScreenRecordLauncherActivity.target_owner"
        private const val EXTRA_TARGET_REVISION = "com.zenvevex.tv.replaycapture.ScreenRecordLauncherActivity.target_revision"
        private const val EXTRA_TARGET_DISTRIBUTION_ID = "com.zenvevex.tv.replaycapture.ScreenRecordLauncherActivity.target_distribution_id"

        /**
         * Null strings are stored as given and read back as null by startRecording.
         */
        fun createIntent(
            context: Context,
            targetPackageName: String?,
            targetAppName: String?,
            targetOwner: String?,
            targetRevision: Long,
            targetDistributionId: String?
        ): Intent {
            return Intent(context, ScreenRecordLauncherActivity::class.java).apply {
                putExtra(EXTRA_TARGET_PACKAGE_NAME, targetPackageName)
                putExtra(EXTRA_TARGET_APP_NAME, targetAppName)
                putExtra(EXTRA_TARGET_OWNER, targetOwner)
                putExtra(EXTRA_TARGET_REVISION, targetRevision)
                putExtra(EXTRA_TARGET_DISTRIBUTION_ID, targetDistributionId)
            }
        }
    }
}
