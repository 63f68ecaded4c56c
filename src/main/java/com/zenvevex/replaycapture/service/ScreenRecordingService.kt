/*
 * Runs screen capture as a foreground service. A start intent carries the projection permission
 * result, which startRecording turns into a MediaProjection handed to a ScreenRecorder; stop
 * intents route through endRecording. The state flow records progress: it starts IDLE, is shared
 * with the recorder, and a collector mirrors each value into the notification. onStartCommand
 * honours a start only from IDLE and a stop only from RECORDING or PAUSED. The record session is
 * loaded in onCreate, replaced on each start, and read by the export methods.
 */
package com.zenvevex.replaycapture.service

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.IBinder
import android.view.Display
import androidx.core.app.PendingIntentCompat
import androidx.core.content.IntentCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import app.export.TransformerVideoExporter
import app.media.RecordingNotifier
import app.media.ScreenRecorder
import app.replay.RecordState
import app.replay.RecordingSegmentArtifact
import com.zenvevex.replaycapture.model.RecordSession
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import leakcanary.AppWatcher
import logging.AppLogHub

class ScreenRecordingService : LifecycleService() {
    companion object {
        /**
         * A callback to invoke when the service is started.
         */
        @Volatile
        var pendingStart: Runnable? = null

        /**
         * Start intents set no action, so onStartCommand takes its else branch. The data extra
         * must hold the projection result intent, or startRecording stops the service.
         */
        fun createStartIntent(context: Context, data: Intent): Intent {
            return Intent(context, ScreenRecordingService::class.java).also {
                it.putExtra("com.zenvevex.replaycapture.ScreenRecordService.data", data)
            }
        }

        /**
         * Wraps a stop intent with no reason or capture id for the notification. requestCode 0
         * with FLAG_UPDATE_CURRENT makes each call reuse and refresh the same pending intent, and
         * false is passed for mutability.
         */
        fun createPendingIntent(context: Context): PendingIntent {
            return requireNotNull(
                PendingIntentCompat.getService(
                    /* context         = */ context,
                    /* requestCode     = */ 0,
                    /* intent          = */ createStopIntent(context),
                    /* flags           = */ PendingIntent.FLAG_UPDATE_CURRENT,
                    /* isMutabilitySet = */ false
                )
            )
        }

        fun createCrashedIntent(context: Context, captureId: UUID): Intent {
            return createStopIntent(context, "crashed", captureId)
        }

        fun createUninstalledIntent(context: Context): Intent {
            return createStopIntent(context, "uninstalled")
        }

        fun createLoggedOutIntent(context: Context): Intent {
            return createStopIntent(context, "logged_out")
        }

        /**
         * reason and captureId are optional. A null reason makes onStartCommand pass false to all
         * three notification setters, and a null captureId leaves the capture id unset.
         */
        fun createStopIntent(
            context: Context,
            reason: String? = null,
            captureId: UUID? = null
        ): Intent {
            return Intent(context, ScreenRecordingService::class.java).also {
                it.action = "com.zenvevex.replaycapture.ScreenRecordService.stop_recording"
                it.putExtra("com.zenvevex.replaycapture.ScreenRecordService.reason", reason)
                it.putExtra("com.zenvevex.replaycapture.ScreenRecordService.capture_id", captureId?.toString())
            }
        }
    }

    /**
     * Holds the service weakly, so a client keeping the binder does not keep a destroyed service
     * in memory. Reading service after collection throws IllegalStateException from error().
     */
    class ServiceBinder(service: ScreenRecordingService) : Binder() {
        private val serviceRef = WeakReference(service)

        val service: ScreenRecordingService
            get() = serviceRef.get() ?: error("Service is no longer available")
    }

    /**
     * Starts IDLE and is passed to the ScreenRecorder as recordingState; every state check below
     * reads it.
     */
    val state = MutableStateFlow(RecordState.IDLE)
    private var binder: ServiceBinder = ServiceBinder(this)

    // Will be properly set when the recording starts
    private var screenRecorder: ScreenRecorder? = null

    /**
     * Assigned only in startRecording, so any code reading notification must run after a start
     * command has reached that point.
     */
    private lateinit var notification: RecordingNotifier
    /**
     * Set from the saved session in onCreate and replaced in startRecording; exportVideo and
     * createScreenRecorder read whichever is current.
     */
    private lateinit var recordSession: RecordSession
    /**
     * Stops endRecording from launching a second finishing coroutine while one is running; cleared
     * when that coroutine ends.
     */
    private var endInProgress = false

    /**
     * Builds a string used only in the start-failure log: display size, density, and each AVC
     * encoder's width, height and bitrate ranges joined with semicolons. Any exception while
     * querying yields "unavailable" with its message, so building the log line cannot throw.
     */
    private fun describeDevice(): String {
        return try {
            val display = Point().also { getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(it) }
            val density = resources.displayMetrics.densityDpi
            val codecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            val avcEncoders = codecList.codecInfos
                .filter { it.isEncoder && it.supportedTypes.any { type -> type.startsWith(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true) } }
                .joinToString("; ") { info ->
                    val caps = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                        .videoCapabilities
                    "${info.name}: widths=${caps.supportedWidths}, heights=${caps.supportedHeights}, bitrate=${caps.bitrateRange}"
                }
            "display=${display.x}x${display.y}, density=$density, avcEncoders=[$avcEncoders]"
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            "unavailable (${e.message})"
        }
    }

    /**
     * RESULT_OK is passed with the stored result data. A null projection becomes an
     * IllegalStateException, which the catch in startRecording turns into a shutdown.
     */
    private fun createMediaProjection(intent: Intent): MediaProjection {
        val mediaProjectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

        return mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, intent)
            ?: error("Failed to get MediaProjection")
    }

    private fun startRecording(intent: Intent) {
        // The foreground notification comes before any step that can fail, so every exit path
        // below has a foreground state to remove.
        notification = RecordingNotifier(this, createPendingIntent(this))
        notification.startForeground()

        // pendingStart runs at most once and is cleared. The ignored-start path in onStartCommand
        // does the same, so the callback fires for each start command whether or not recording
        // begins.
        pendingStart?.run()
        pendingStart = null

        val projectionIntent = IntentCompat.getParcelableExtra(
            intent,
            "com.zenvevex.replaycapture.ScreenRecordService.data",
            Intent::class.java
        )
        // Without the projection result there is nothing to record, so the service leaves the
        // foreground and stops without touching state.
        if (projectionIntent == null) {
            AppLogHub.tag("ScreenRecordingService").error("startRecording: EXTRA_DATA is null")
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return
        }

        AppLogHub.tag("ScreenRecordingService").debug("startRecording in ${state.value} state")

        var mediaProjection: MediaProjection? = null
        try {
            mediaProjection = createMediaProjection(projectionIntent)

            // Observe state changes
            lifecycleScope.launch {
                // The collector lives in lifecycleScope, so it ends with the service. It is
                // launched before the recorder is built.
                state.collect {
                    AppLogHub.debug("State changed: $it")
                    notification.updateNotificationForState(it)
                }
            }

            // The saved session and its segment files are cleared, and a fresh session replaces the one loaded in onCreate.
            RecordSession.clearSession(this)
            recordSession = RecordSession()
            screenRecorder = ScreenRecorder(
                service = this,
                recordingState = state,
                mediaProjection = mediaProjection,
                recordSession = recordSession,
                sessionStartMs = 30000L
            )
                .also {
                    // The recorder is set going through resumeRecording right after construction;
                    // there is no separate start call.
                    it.resumeRecording()
                }
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            // If a recorder was built it is released; only if construction never finished is the
            // projection stopped directly. State returns to IDLE so a later start command passes
            // the IDLE check in onStartCommand.
            AppLogHub.tag("ScreenRecordingService").error(e, "Failed to start recording: %s", describeDevice())
            if (screenRecorder != null) {
                screenRecorder?.release()
                screenRecorder = null
            } else {
                mediaProjection?.stop()
            }
            state.value = RecordState.IDLE
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /**
     * This method runs on the provided coroutine scope.
     */
    suspend fun pauseRecording() {
        // Pausing is accepted only from RECORDING; any other state just logs a warning, and a null
        // recorder makes the call a no-op.
        if (state.value != RecordState.RECORDING) {
            AppLogHub.warn("pauseRecording called while not recording")
            return
        }

        screenRecorder?.pauseRecording()
    }

    fun resumeRecording() {
        // Resuming is accepted only from PAUSED, mirroring pauseRecording.
        if (state.value != RecordState.PAUSED) {
            AppLogHub.warn("resumeRecording called while not paused")
            return
        }

        screenRecorder?.resumeRecording()
    }

    fun endRecording() {
        // RELEASED means ending has already happened, so repeat calls return at once.
        if (state.value == RecordState.RELEASED) {
            AppLogHub.warn("endRecording called while already released")
            return
        }

        val recorder = screenRecorder
        // With no recorder, as after a failed start, there is nothing to finalise, so the state is
        // marked RELEASED and the service stops directly.
        if (recorder == null) {
            AppLogHub.tag("ScreenRecordingService").warn("endRecording called but screenRecorder is not initialized")
            state.value = RecordState.RELEASED
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return
        }

        if (endInProgress) {
            AppLogHub.debug("endRecording is already in progress")
            return
        }

        endInProgress = true

        // The service stops only after endRecording returns, so it stays alive until the
        // recording is finalised.
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher. Leaving the foreground, the released notification and
            // stopSelf follow only after recorder.endRecording returns.
            recorder.endRecording()
            stopForeground(STOP_FOREGROUND_REMOVE)
            notification.showReleasedNotification()
            stopSelf()
            endInProgress = false
        }
    }

    /**
     * The name comes from the session's lastFrameTimeMs, formatted as yyyyMMdd_HHmmss in the
     * default time zone with US locale digits. Two exports of the same session therefore get the
     * same cache path.
     */
    suspend fun exportVideo(): File {
        val exportVideo = File(
            cacheDir,
            "replaycapture-${
                SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.US
                ).format(recordSession.lastFrameTimeMs)
            }.mp4"
        )

        // The same 30000L value is also passed to ScreenRecorder as sessionStartMs and in
        // createScreenRecorder as requiredTimeRangeDurationMs.
        TransformerVideoExporter(this).exportVideo(recordSession, 30000L, exportVideo)

        return exportVideo
    }

    val isRecording: Boolean
        get() = state.value == RecordState.RECORDING

    val isPaused: Boolean
        get() = state.value == RecordState.PAUSED

    /**
     * Builds from the current recordSession. Before any start, this is the session loaded in
     * onCreate.
     */
    fun createScreenRecorder(): RecordingSegmentArtifact {
        return RecordingSegmentArtifact.createFromSession(
            context = this,
            recordSession = recordSession,
            requiredTimeRangeDurationMs = 30000L
        )
    }

    override fun onBind(intent: Intent): IBinder {
        AppLogHub.tag("ScreenRecordingService").debug("onBind")
        // super.onBind lets LifecycleService dispatch its lifecycle event; its return value is
        // discarded in favour of the ServiceBinder.
        super.onBind(intent)
        return binder
    }

    override fun onCreate() {
        AppLogHub.tag("ScreenRecordingService").debug("onCreate")
        super.onCreate()
        // Loaded after super.onCreate so the lateinit recordSession is set before any bound client
        // or start command can read it.
        recordSession = RecordSession.loadSession(this)
    }

    override fun onDestroy() {
        AppLogHub.tag("ScreenRecordingService").debug("onDestroy")
        // Also covers destruction paths that never went through endRecording.
        screenRecorder?.release()

        // When LeakCanary's AppWatcher is installed, the destroyed service is registered to be
        // checked for still being strongly reachable.
        if (AppWatcher.isInstalled) {
            AppWatcher.objectWatcher.expectWeaklyReachable(
                this,
                "ScreenRecordService received Service#onDestroy() callback"
            )
        }

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogHub.tag("ScreenRecordingService").debug("onStartCommand")
        // A null intent carries no action, so the base class result is returned without starting
        // or stopping anything.
        intent ?: return super.onStartCommand(intent, flags, startId)

        when (intent.action) {
            "com.zenvevex.replaycapture.ScreenRecordService.stop_recording" -> {
                // This class itself only sets IDLE and RELEASED. RECORDING and PAUSED arrive
                // through the flow shared with the recorder, which startRecording creates after
                // assigning notification.
                if (!isRecording && !isPaused) {
                    AppLogHub.tag("ScreenRecordingService").warn("Stopping recording in invalid state: ${state.value}")
                    stopSelf()
                    return START_NOT_STICKY
                }

                // Each setter gets true only for its own reason: crashed goes to setCompleted,
                // uninstalled to setFailed and logged_out to setCancelled. The notification's stop
                // intent has no reason, so all three get false.
                notification.setCompleted(
                    intent.getStringExtra("com.zenvevex.replaycapture.ScreenRecordService.reason") == "crashed"
                )
                notification.setFailed(
                    intent.getStringExtra("com.zenvevex.replaycapture.ScreenRecordService.reason") == "uninstalled"
                )
                notification.setCancelled(
                    intent.getStringExtra("com.zenvevex.replaycapture.ScreenRecordService.reason") == "logged_out"
                )

                // Of the helper factories, only createCrashedIntent supplies a capture id; without
                // one, setCaptureId is skipped.
                intent.getStringExtra("com.zenvevex.replaycapture.ScreenRecordService.capture_id")?.let {
                    notification.setCaptureId(it)
                }

                endRecording()
            }

            else -> {
                // Any action other than stop, including the null action of a start intent, counts
                // as a start. It is honoured only from IDLE, so a RELEASED instance ignores
                // further starts.
                if (state.value != RecordState.IDLE) {
                    AppLogHub.tag("ScreenRecordingService").warn("Recording is already in progress (${state.value}). Ignoring the start command.")
                    pendingStart?.run()
                    pendingStart = null
                    return START_NOT_STICKY
                }

                startRecording(intent)
            }
        }

        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless a new intent is pending.
        return START_NOT_STICKY
    }
}
