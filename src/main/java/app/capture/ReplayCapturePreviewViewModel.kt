/*
 * Runs a capture preview for one app package and capture ID. On creation it stops the player and
 * sends logcat and device-state requests for the capture. startCapture then previews right away,
 * or, if the screen recording service is recording, pauses it and waits for the PAUSED state
 * first. The preview plays the recorder's artifact through playerController and keeps the artifact
 * and target app in uiState. saveCapture exports the video and enqueues a report job, while
 * releaseCapture stops playback, cancels the watcher, resumes a paused recording and resets the
 * state to INIT.
 */
package app.capture

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.replay.RecordState
import app.replay.RecordingSegmentArtifact
import logging.AppLogHub
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.replaycapture.service.ScreenRecordingService
import com.zenvevex.report.DeviceCaptureReportWorker
import com.zenvevex.service.ZenveVexClientService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import report.ReportJobManager
import java.util.Date
import java.util.UUID

class ReplayCapturePreviewViewModel(
    app: Application,
    private val appPackage: AppPackage,
    private val captureId: UUID,
) : AndroidViewModel(app) {
    /**
     * Starts in INIT, which state never emits, so collectors see nothing until a capture starts.
     * After a reset to INIT they keep the last state that was emitted.
     */
    private val uiState = MutableStateFlow(UiState(CaptureState.INIT))

    /**
     * The [UiState] flow to update UI components.
     *
     * States in [CaptureState.INIT] are filtered out and never emitted to the subscribers.
     */
    val state = uiState.filter { it.state != CaptureState.INIT }

    /**
     * Controls the player used for the preview.
     */
    private val playerController = PlayerController(ExoPlayer.Builder(app).build())

    private val isPlayerReady = playerController.playingFlow

    /**
     * Internal job for [CaptureState.WAITING_FOR_RECORD_PAUSE].
     */
    private var captureJob: Job? = null

    init {
        playerController.stop()
        // Both requests go out once per view model, before any capture has started, and each
        // carries captureId as a string.
        ZenveVexClientService.sendCaptureLogcatRequest(
            getApplication<Application>().applicationContext,
            appPackage.appOwner.name,
            appPackage.packageName,
            appPackage.distributionId,
            captureId.toString(),
        )
        ZenveVexClientService.sendDeviceStateRequest(
            getApplication<Application>().applicationContext,
            appPackage.packageName,
            captureId.toString(),
        )
    }

    fun attachPlayerView(playerView: PlayerView) {
        playerController.attachView(playerView)
    }

    fun detachPlayerView(playerView: PlayerView) {
        playerController.detachView(playerView)
    }

    override fun onCleared() {
        playerController.release()
        super.onCleared()
    }

    fun releaseCapture(service: ScreenRecordingService) {
        playerController.stop()
        // The watcher is cancelled before the recording resumes, so a later PAUSED emission cannot
        // start a preview after this reset.
        captureJob?.cancel()
        // Only a paused recording is resumed, such as one that startPauseWatcher paused.
        if (service.isPaused) {
            service.resumeRecording()
        }

        uiState.update {
            it.copy(
                state = CaptureState.INIT,
                artifact = null,
                targetApp = null,
            )
        }
    }
    fun startCapture(service: ScreenRecordingService) {
        // Calls after the first are ignored until releaseCapture puts the state back to INIT.
        if (uiState.value.state != CaptureState.INIT) return

        // targetApp must be set before either branch, because startPreview reads it from uiState
        // and requires it to be non-null.
        uiState.update {
            it.copy(targetApp = appPackage)
        }

        // For example, with an active recording the state goes INIT, then
        // WAITING_FOR_RECORD_PAUSE, then PREVIEWING; with no recording it goes straight from INIT
        // to PREVIEWING.
        if (service.isRecording) {
            startPauseWatcher(service)
        } else {
            startPreview(service)
        }
    }
    private fun startPauseWatcher(service: ScreenRecordingService) {
        captureJob = viewModelScope.launch {
            // The collector keeps running after the preview starts and stops only when
            // releaseCapture cancels captureJob.
            service.state.collect {
                if (it == RecordState.PAUSED) {
                    startPreview(service)
                }
            }
        }

        // pause the recording in a separate coroutine
        viewModelScope.launch {
            // This pause request is launched after the watcher job above.
            service.pauseRecording()
        }

        uiState.update {
            it.copy(state = CaptureState.WAITING_FOR_RECORD_PAUSE)
        }
    }
    private fun startPreview(service: ScreenRecordingService) {
        // The returned artifact supplies the media source to play and the capturedAt time that
        // saveCapture needs later.
        val artifact = service.createScreenRecorder()

        val app = uiState.value.targetApp

        /**
         * Play for preview
         */
        playerController.setMediaSource(artifact.mediaSource)
        playerController.play()

        // requireNotNull throws if targetApp is null; startCapture sets it before either path
        // reaches this point.
        uiState.update {
            it.copy(
                state = CaptureState.PREVIEWING,
                artifact = artifact,
                targetApp = requireNotNull(app),
            )
        }
    }

    fun saveCapture(service: ScreenRecordingService, captureName: String?) {
        // Both checks return silently unless a preview has stored targetApp and artifact.
        val app = uiState.value.targetApp ?: return
        val artifact = uiState.value.artifact ?: return
        uiState.update {
            it.copy(state = CaptureState.EXPORTING)
        }
        viewModelScope.launch(Dispatchers.Main.immediate) {
            val installedSerial = app.installedSerial
            // If installedSerial is missing, the error is reported and the state falls back to
            // PREVIEWING with the artifact and target app kept.
            if (installedSerial == null) {
                AppLogHub.Companion.report("AppPackage.installedSerial should not be null.")
                uiState.update { it.copy(state = CaptureState.PREVIEWING) }
                return@launch
            }
            val videos = service.exportVideo()
            // capturedAt is read as epoch milliseconds for Date, and the exported file's absolute
            // path goes in as a one-element list.
            val job = DeviceCaptureReportWorker.createReportJob(
                /** captureId = */ captureId, /** capturedAt = */ Date(artifact.capturedAt),
                /** distributionId = */ app.distributionId,
                /** packageName = */ app.packageName,
                /** appOwnerName = */ app.appOwner.name,
                /** installedSerial = */ installedSerial.toLong(), /** title = */ captureName,
                /** videos = */ listOf(videos).map { it.absolutePath },
            )
            // CAPTURE_CREATED marks that the job has been enqueued, not that the report has
            // finished.
            report.ReportJobManager.getInstance(service).enqueue(job)
            uiState.update {
                it.copy(state = CaptureState.CAPTURE_CREATED)
            }
        }
    }

    /**
     * Each capture moves forward through these states in declared order, skipping
     * WAITING_FOR_RECORD_PAUSE when nothing is recording; releaseCapture returns any state to
     * INIT.
     */
    enum class CaptureState {
        INIT,
        WAITING_FOR_RECORD_PAUSE,
        PREVIEWING,
        EXPORTING,
        CAPTURE_CREATED,
    }

    data class UiState(
        val state: CaptureState,
        val artifact: RecordingSegmentArtifact? = null,
        val targetApp: AppPackage? = null,
    )

    class ViewModelFactory(
        private val app: Application,
        private val appPackage: AppPackage,
        private val captureId: UUID,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is not checked: every call builds this view model and casts it to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ReplayCapturePreviewViewModel(app, appPackage, captureId) as T
    }
}
