/*
 * Runs screen recording as a foreground service driven by intents: a start intent carries the
 * screen-capture consent result and target metadata, and stop or abort intents end the recording.
 * onStartCommand sends each intent to startRecording, endRecording or abortRecording. On a normal
 * stop, the recorder is drained, the RecordSession frames are exported to an MP4, and the result
 * is either persisted through captureLocalDataSource or deleted. The service shares
 * recordingState, target and captureResult through the injected stateHolder. The endInProgress and
 * abortRequested flags coordinate overlapping stop and abort requests so that teardown runs once
 * and ends with IDLE state and stopSelf.
 */
package com.zenvevex.tv.replaycapture.service

import account.AccountManager
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import androidx.core.app.NotificationCompat
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import androidx.window.layout.WindowMetricsCalculator
import base.BaseService
import capture.CaptureResult
import capture.CaptureStorage
import capture.RecordTarget
import capture.RecorderStateHolder
import com.zenvevex.tv.replaycapture.R
import com.zenvevex.tv.replaycapture.model.RecordSession
import dagger.hilt.android.AndroidEntryPoint
import database.CaptureLocalDataSource
import exporter.VideoExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import recorder.ScreenRecorder
import recording.RecordingState
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import javax.inject.Inject

@AndroidEntryPoint
class ScreenRecordingService : BaseService() {
    companion object {
        /**
         * Run at most once and then cleared by the start path, either after the service reaches
         * the foreground or when a start arrives during an active recording; stop and abort
         * intents leave it untouched.
         */
        @Volatile
        var pendingStartCallback: Runnable? = null

        private const val NOTIFICATION_CHANNEL_ID = "RecorderServiceStatus"
        private const val VIDEO_CODEC_MIME = "video/avc"

        private const val ACTION_STOP = "com.zenvevex.tv.replaycapture.ScreenRecordingService.stop_recording"
        private const val ACTION_ABORT = "com.zenvevex.tv.replaycapture.ScreenRecordingService.abort_recording"
        private const val EXTRA_DATA = "com.zenvevex.tv.replaycapture.ScreenRecordingService.data"
        private const val EXTRA_STOP_REASON = "com.zenvevex.tv.replaycapture.ScreenRecordingService.stop_reason"
        private const val EXTRA_TARGET_PACKAGE_NAME = "com.zenvevex.tv.replaycapture.ScreenRecordingService.target_package_name"
        private const val EXTRA_TARGET_APP_NAME = "com.zenvevex.tv.replaycapture.ScreenRecordingService.target_app_name"
        private const val EXTRA_TARGET_OWNER = "com.zenvevex.tv.replaycapture.ScreenRecordingService.target_owner"
        private const val EXTRA_TARGET_REVISION = "com.zenvevex.tv.replaycapture.ScreenRecordingService.target_revision"
        private const val EXTRA_TARGET_DISTRIBUTION_ID = "com.zenvevex.tv.replaycapture.ScreenRecordingService.target_distribution_id"
        private const val STOP_REASON_MANUAL = "manual"
        private const val STOP_REASON_TARGET_UNINSTALLED = "target_uninstalled"

        /**
         * The intent has no action, so onStartCommand falls through to the start path. The data
         * extra is later passed to getMediaProjection with RESULT_OK, so it must be the result
         * intent of the screen-capture consent flow.
         */
        fun createStartIntent(
            context: Context,
            data: Intent,
            targetPackageName: String?,
            targetAppName: String?,
            targetOwner: String?,
            targetRevision: Long,
            targetDistributionId: String?,
        ): Intent = Intent(context, ScreenRecordingService::class.java).apply {
            putExtra(EXTRA_DATA, data)
            putExtra(EXTRA_TARGET_PACKAGE_NAME, targetPackageName)
            putExtra(EXTRA_TARGET_APP_NAME, targetAppName)
            putExtra(EXTRA_TARGET_OWNER, targetOwner)
            putExtra(EXTRA_TARGET_REVISION, targetRevision)
            putExtra(EXTRA_TARGET_DISTRIBUTION_ID, targetDistributionId)
        }

        /**
         * Manual stop and target-uninstalled stop share ACTION_STOP; onStartCommand only logs the
         * reason and handles both the same way.
         */
        fun createStopIntent(context: Context): Intent = Intent(context, ScreenRecordingService::class.java).apply {
            action = ACTION_STOP
            putExtra(EXTRA_STOP_REASON, STOP_REASON_MANUAL)
        }

        fun createTargetUninstalledIntent(context: Context): Intent = Intent(context, ScreenRecordingService::class.java).apply {
            action = ACTION_STOP
            putExtra(EXTRA_STOP_REASON, STOP_REASON_TARGET_UNINSTALLED)
        }

        fun createAbortIntent(context: Context): Intent = Intent(context, ScreenRecordingService::class.java).apply {
            action = ACTION_ABORT
        }

        /**
         * Used only to build the failure log in describeDevice, and only for codecs already
         * filtered to those whose supported types include the AVC type.
         */
        private fun describeEncoder(info: MediaCodecInfo): String {
            val video = info.getCapabilitiesForType(VIDEO_CODEC_MIME).videoCapabilities
            return "${info.name}: widths=${video.supportedWidths}, heights=${video.supportedHeights}, bitrate=${video.bitrateRange}"
        }
    }

    @Inject
    lateinit var stateHolder: RecorderStateHolder

    @Inject
    lateinit var captureLocalDataSource: CaptureLocalDataSource

    @Inject
    lateinit var accountManager: AccountManager

    /**
     * Non-null only between a successful start and the end of a teardown coroutine, which sets it
     * back to null.
     */
    private var screenRecorder: ScreenRecorder? = null
    private lateinit var recordSession: RecordSession
    /**
     * Set before a teardown coroutine is launched and cleared as its last step, so a second stop
     * or abort in between does not start a parallel teardown.
     */
    private var endInProgress = false

    // Set on ACTION_ABORT so that an in-flight endRecording() discards the exported capture.
    @Volatile
    private var abortRequested = false

    override fun onCreate() {
        val l = AppLogger.tagged("ScreenRecordingService"); l.info("onCreate")
        super.onCreate()
        // Must be initialised here because abortRecording and endRecording read recordSession even
        // when startRecording never ran; a lateinit read would otherwise throw.
        recordSession = RecordSession.load(this)
    }

    override fun onDestroy() {
        val l = AppLogger.tagged("ScreenRecordingService"); l.info("onDestroy")
        // Covers a destroy that happens while a recorder is still held, since the teardown paths
        // clear the reference without releasing it here.
        screenRecorder?.release()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val l = AppLogger.tagged("ScreenRecordingService"); l.info("onStartCommand")
        super.onStartCommand(intent, flags, startId)
        intent ?: return START_NOT_STICKY

        when (intent.action) {
            ACTION_STOP -> {
                val stopReason = intent.getStringExtra(EXTRA_STOP_REASON) ?: STOP_REASON_MANUAL
                AppLogger.tagged("ScreenRecordingService").debug("stop requested (reason: $stopReason)")
                // With no active recording there is nothing to drain or export, so the service
                // just stops.
                if (!isRecording()) {
                    AppLogger.tagged("ScreenRecordingService").warn("Stopping recording in invalid state: ${stateHolder.recordingState.value}")
                    stopSelf()
                } else {
                    endRecording()
                }
                return START_NOT_STICKY
            }
            ACTION_ABORT -> {
                abortRecording()
                return START_NOT_STICKY
            }
        }

        // A duplicate start is not restarted. The pending callback still runs so that a caller
        // waiting for the foreground transition is released.
        if (isRecording()) {
            AppLogger.tagged("ScreenRecordingService").warn("Recording is already in progress (${stateHolder.recordingState.value}). Ignoring the start command.")
            pendingStartCallback?.run()
            pendingStartCallback = null
            return START_NOT_STICKY
        }

        startRecording(intent)
        return START_NOT_STICKY
    }

    /**
     * abortRequested is set before the endInProgress check. This way an endRecording coroutine
     * that has not yet reached its discard check drops its exported file instead of persisting it.
     */
    private fun abortRecording() {
        val l = AppLogger.tagged("ScreenRecordingService"); l.debug("abortRecording")
        abortRequested = true

        if (endInProgress) {
            AppLogger.tagged("ScreenRecordingService").warn("abortRecording called while endRecording is in progress")
            return
        }

        val recorder = screenRecorder
        // With no recorder there are no frames to drain, so the cleanup runs synchronously.
        if (recorder == null) {
            recordSession.clearRecords()
            RecordSession.save(this)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stateHolder.recordingState.value = RecordingState.IDLE
            stateHolder.target.value = null
            stopSelf()
            return
        }

        endInProgress = true
        // Unlike endRecording, nothing is exported: recorded frames are drained and then cleared.
        lifecycleScope.launch(Dispatchers.Main) {
            recorder.drain()
            recordSession.clearRecords()
            RecordSession.save(this@ScreenRecordingService)
            screenRecorder = null

            stopForeground(STOP_FOREGROUND_REMOVE)
            stateHolder.recordingState.value = RecordingState.IDLE
            stateHolder.target.value = null

            stopSelf()
            endInProgress = false
        }
    }

    /**
     * Guards run in order: a RELEASED state returns with no change, a missing recorder resets the
     * state and stops, and a teardown already in flight makes the call a no-op.
     */
    fun endRecording() {
        if (stateHolder.recordingState.value == RecordingState.RELEASED) {
            AppLogger.warn("endRecording called while already released")
            return
        }

        val recorder = screenRecorder
        if (recorder == null) {
            AppLogger.tagged("ScreenRecordingService").warn("endRecording called but screenRecorder is not initialized")
            stateHolder.recordingState.value = RecordingState.IDLE
            stateHolder.target.value = null
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return
        }

        if (endInProgress) {
            AppLogger.info("endRecording is already in progress")
            return
        }
        endInProgress = true

        // The teardown runs on the main dispatcher, so the flags and screenRecorder are only
        // changed from that thread here.
        lifecycleScope.launch(Dispatchers.Main) {
            recorder.drain()

            // Export the video
            val capture = if (recordSession.isEmpty()) {
                AppLogger.tagged("ScreenRecordingService").warn("No recorded frames to export")
                null
            } else {
                try {
                    exportVideo()
                } catch (e: Throwable) {
                    AppLogger.tagged("ScreenRecordingService").error(e, "Failed to export the recorded video")
                    null
                }
            }

            // Discard the exported file when an abort was requested or when no account is signed in.
            val shouldDiscard = abortRequested || accountManager.current() == null
            if (capture != null && shouldDiscard) {
                AppLogger.tagged("ScreenRecordingService").debug(
                    "discarding the exported capture (abortRequested=$abortRequested)"
                )
                if (!capture.delete()) {
                    AppLogger.tagged("ScreenRecordingService").warn(
                        "Failed to delete the discarded capture file: ${capture.absolutePath}"
                    )
                }
            } else if (capture != null) {
                AppLogger.tagged("ScreenRecordingService").debug(
                    "capture saved: ${capture.absolutePath} (${capture.length()} bytes)"
                )
                // Runs before the cleanup below, because persistCapture reads
                // recordSession.lastFrameTimeMs and stateHolder.target, which the following steps
                // clear.
                persistCapture(capture)
            }

            // The cleanup runs whatever happened to the capture, so every teardown ends with an
            // empty saved session, IDLE state and the service stopped.
            recordSession.clearRecords()
            RecordSession.save(this@ScreenRecordingService)
            screenRecorder = null

            stopForeground(STOP_FOREGROUND_REMOVE)
            stateHolder.recordingState.value = RecordingState.IDLE
            stateHolder.target.value = null

            stopSelf()
            endInProgress = false
        }
    }

    private fun startRecording(intent: Intent) {
        // Cleared so that an abort aimed at an earlier recording cannot discard this one.
        abortRequested = false
        // The service is moved to the foreground with the media-projection type before
        // getMediaProjection is called; recent Android versions require that order.
        startForegroundNotification()

        // Notify the waiting caller once the service has been moved to the foreground.
        pendingStartCallback?.run()
        pendingStartCallback = null

        val data: Intent? = IntentCompat.getParcelableExtra(intent, EXTRA_DATA, Intent::class.java)
        // Without the consent result no projection can be created, so the service leaves the
        // foreground and stops.
        if (data == null) {
            AppLogger.tagged("ScreenRecordingService").warning("startRecording: EXTRA_DATA is null")
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return
        }

        AppLogger.tagged("ScreenRecordingService").info("startRecording in ${stateHolder.recordingState.value} state")

        var projection: MediaProjection? = null
        try {
            projection = createMediaProjection(data)

            // The previous session is saved and then replaced by a fresh one that the new recorder
            // fills. The 30 * 1000L value passed here is also passed to VideoExporter in
            // exportVideo, so the two must stay the same.
            RecordSession.save(this)
            recordSession = RecordSession()
            val recorder = ScreenRecorder(this, stateHolder.recordingState, projection, recordSession, 30 * 1000L)
            screenRecorder = recorder
            recorder.start()

            // The target is published only after recorder.start succeeds. Missing string extras
            // become empty strings, a missing revision becomes 0, and distributionId stays
            // nullable.
            stateHolder.target.value = RecordTarget(
                packageName = intent.getStringExtra(EXTRA_TARGET_PACKAGE_NAME) ?: "",
                appName = intent.getStringExtra(EXTRA_TARGET_APP_NAME) ?: "",
                owner = intent.getStringExtra(EXTRA_TARGET_OWNER) ?: "",
                revision = intent.getLongExtra(EXTRA_TARGET_REVISION, 0L),
                distributionId = intent.getStringExtra(EXTRA_TARGET_DISTRIBUTION_ID),
            )
        } catch (e: Exception) {
            AppLogger.tagged("ScreenRecordingService").error(e, "Failed to start recording: %s", describeDevice())
            // If the recorder was created, it is released. Otherwise the projection, if it was
            // obtained, is stopped directly so that it is not left running.
            screenRecorder?.let {
                it.release()
                screenRecorder = null
            } ?: projection?.stop()
            stateHolder.recordingState.value = RecordingState.IDLE
            stateHolder.target.value = null
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun startForegroundNotification() {
        val nm = getSystemService(NotificationManager::class.java)
        // The channel is created only on first use; later calls reuse the existing one.
        if (nm.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            nm.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    getString(R.string.recording),
                    NotificationManager.IMPORTANCE_LOW,
                ),
            )
        }
        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentText(getString(R.string.recording_in_progress))
            .setOngoing(true)
            .build()
        // Uses notification id 1 and the media-projection service type, matching the projection
        // obtained right after this call.
        startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
    }

    private fun createMediaProjection(intent: Intent): MediaProjection {
        val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // A null projection becomes an IllegalStateException, which the catch in startRecording
        // turns into a full reset and stop.
        return projectionManager.getMediaProjection(Activity.RESULT_OK, intent)
            ?: throw IllegalStateException("Failed to get MediaProjection")
    }

    private suspend fun exportVideo(): File {
        // The file name comes from the last frame's time, formatted as yyyyMMdd_HHmmss with the US
        // locale so that the digits do not depend on the device language.
        val endTime = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(recordSession.lastFrameTimeMs)
        val dir = CaptureStorage.directory(this).also { it.mkdirs() }
        val outputFile = File(dir, "capture-$endTime.mp4")
        VideoExporter(this).export(recordSession, 30 * 1000L, outputFile)
        return outputFile
    }

    private suspend fun persistCapture(capture: File) {
        // Read the target once so the saved row and the CaptureResult refer to the same target.
        val target = stateHolder.target.value
        val durationMs = recordSession.lastFrameTimeMs
        // captureResult is published only after the row is saved, so observers never see a capture
        // that has no stored row.
        try {
            val id = captureLocalDataSource.saveCapture(
                id = UUID.randomUUID().toString(),
                distributionId = target?.packageName ?: "",
                receivedAppId = target?.appName ?: "",
                receivedUserId = target?.owner ?: "",
                userVersionCode = target?.revision ?: 0L,
                revisionId = target?.distributionId,
                durationMs = durationMs,
                file = capture.absolutePath,
                size = capture.length(),
            )
            stateHolder.captureResult.value = CaptureResult(
                localId = id,
                file = capture,
                target = target,
                durationMillis = durationMs,
            )
        } catch (e: Throwable) {
            AppLogger.tagged("ScreenRecordingService").error(e, "Failed to persist capture metadata")
            // Remove the file whose metadata could not be saved.
            if (!capture.delete()) {
                AppLogger.tagged("ScreenRecordingService").warn(
                    "Failed to delete the orphaned capture file: ${capture.absolutePath}"
                )
            }
        }
    }

    /**
     * The service counts as recording whenever the state reports isActive, not only while frames
     * are being captured.
     */
    private fun isRecording() = stateHolder.recordingState.value.isActive

    /**
     * Any exception while gathering display or codec details becomes "unavailable (...)", so
     * building the failure log in startRecording cannot throw.
     */
    private fun describeDevice(): String = try {
        val bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds
        val dpi = resources.displayMetrics.densityDpi
        val avcEncoders = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { it.isEncoder && it.supportedTypes.any { t -> t.equals(VIDEO_CODEC_MIME, ignoreCase = true) } }
            .joinToString("; ") { describeEncoder(it) }
        "display=${bounds.width()}x${bounds.height()}, density=$dpi, avcEncoders=[$avcEncoders]"
    } catch (e: Exception) {
        "unavailable (${e.message})"
    }
}
