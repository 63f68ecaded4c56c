/*
 * Records the default display and app playback audio from a MediaProjection into a chain of MP4
 * records, starting a new file every 30 seconds. A virtual display the size of the real screen
 * draws into the video encoder's input surface, while an AudioRecord captures media, game and
 * unknown-usage playback. Both encoders write into a SplittableMediaMuxer, whose target file is
 * swapped each time the rotation fires. The shared recordingState flow moves through INITIALIZING,
 * RECORDING (set when the first frame reaches a new muxer), PAUSED, STOPPED and RELEASED.
 * Construction does not start capture: resumeRecording starts it, pauseRecording stops the
 * encoders and saves the session, and endRecording finishes and releases everything.
 */
package app.media

import android.annotation.SuppressLint
import android.graphics.Point
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.MediaMuxer
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Display
import android.view.Surface
import com.zenvevex.replaycapture.model.Record
import com.zenvevex.replaycapture.model.RecordSession
import com.zenvevex.replaycapture.model.RecordStatus
import com.zenvevex.replaycapture.service.ScreenRecordingService
import app.replay.RecordState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.AppLogHub
import java.io.File

class ScreenRecorder(
  private val service: ScreenRecordingService,
  private val recordingState: MutableStateFlow<RecordState>,
  private val mediaProjection: MediaProjection,
  private val recordSession: RecordSession,
  private val sessionStartMs: Long,
) {

  /**
   * Both encoders stay null until the first resumeRecording, and each resume replaces them;
   * pauseRecording uses checkNotNull on them.
   */
  private var audioEncoder: MediaEncoder? = null
  private var videoEncoder: MediaEncoder? = null

  /**
   * The rect starts at 0,0 and uses the display's real size, so the virtual display and the video
   * encoder bounds match.
   */
  private val screenBounds: Rect = computeScreenBounds()

  private val densityDpi: Int = queryDensityDpi()

  private val mainHandler = Handler(Looper.getMainLooper())

  private val encoderThread = HandlerThread("EncoderThread")
  /**
   * This handler is assigned only in the second init block, after the thread has started, so it is
   * valid only once construction has finished.
   */
  private lateinit var encoderHandler: Handler

  private var audioRecord: AudioRecord? = null

  private var surface: Surface? = null

  private val muxerShifter = SplittableMediaMuxer()

  /**
   * When the projection stops, onStop asks the service to end the recording, which leads to
   * teardown.
   */
  private val mediaProjectionCallback = object : MediaProjection.Callback() {
    override fun onCapturedContentResize(width: Int, height: Int) {
      AppLogHub.tag("ScreenRecorder").info("onCapturedContentResize: $width x $height")

      super.onCapturedContentResize(width, height)
    }

    override fun onCapturedContentVisibilityChanged(isVisible: Boolean) {
      AppLogHub.tag("ScreenRecorder").info("onCapturedContentVisibilityChanged: $isVisible")
      super.onCapturedContentVisibilityChanged(isVisible)
    }

    override fun onStop() {
      super.onStop()
      AppLogHub.tag("ScreenRecorder").info("mediaProjectionCallback: onStop")

      service.endRecording()
    }
  }

  /**
   * Property initializers and init blocks run in declaration order, so this registration happens
   * before virtualDisplay is created, as MediaProjection requires on newer Android releases.
   */
  init {
    recordingState.value = RecordState.INITIALIZING
    mediaProjection.registerCallback(mediaProjectionCallback, null)
  }

  /**
   * This must be declared above virtualDisplay because createVirtualDisplay reads it during
   * construction and would otherwise receive null.
   */
  private val virtualDisplayCallback = object : VirtualDisplay.Callback() {
    // paused mirrors the display's own state; resumePending means a resume is owed when the
    // display comes back, and pauseRecording can cancel it.
    var paused = false
    var resumePending = false

    override fun onPaused() {
      super.onPaused()
      AppLogHub.tag("ScreenRecorder").debug("Virtual Display: onPaused()")

      // An active recording is paused here and resumed once the display resumes.
      if (isRecording()) {
        // pauseRecording is a suspend function, so it runs in a main-thread coroutine, while
        // resumePending is set at once.
        CoroutineScope(Dispatchers.Main).launch { pauseRecording() }
        this.resumePending = true
      }

      this.paused = true
    }

    override fun onResumed() {
      super.onResumed()
      AppLogHub.tag("ScreenRecorder").debug("Virtual Display: onResumed()")

      if (this.resumePending) {
        CoroutineScope(Dispatchers.Main).launch { resumeRecording() }
        this.resumePending = false
      }

      this.paused = false
    }

    override fun onStopped() {
      super.onStopped()
      AppLogHub.tag("ScreenRecorder").debug("Virtual Display: onStopped()")
    }
  }

  private val virtualDisplay = createVirtualDisplay(mediaProjection, screenBounds, densityDpi)

  init {
    encoderThread.start()
    encoderHandler = Handler(encoderThread.looper)
  }

  fun isPaused() = recordingState.value == RecordState.PAUSED

  fun isRecording() = recordingState.value == RecordState.RECORDING

  suspend fun endRecording() {
    if (recordingState.value == RecordState.STOPPED || recordingState.value == RecordState.RELEASED) {
      AppLogHub.warn("endRecording() called in invalid state ${recordingState.value}")
      return
    }

    AppLogHub.debug("endRecording()")

    pauseRecording()
    recordSession.endRecording()
    recordingState.value = RecordState.STOPPED
    release()
  }

  suspend fun pauseRecording() {
    // The display paused the recording and owes a resume, so an explicit pause only cancels that
    // resume and leaves the PAUSED state as it is.
    if (isPaused() && virtualDisplayCallback.paused && virtualDisplayCallback.resumePending) {
      AppLogHub.info("Cancelling resume flag on virtual display resume due to pauseRecording() has called")
      virtualDisplayCallback.resumePending = false
      return
    }

    if (!isRecording()) {
      AppLogHub.warn("pauseRecording() called when not recording")
      return
    }
    AppLogHub.debug("enter pauseRecording()")

    // 1. ローテーション予約をクリアする
    cancelRotation()

    val audioEncoder = checkNotNull(audioEncoder)
    val videoEncoder = checkNotNull(videoEncoder)
    val audioRecord = checkNotNull(audioRecord)

    // 2. 録音停止を指示
    val audioResult = audioEncoder.awaitLastFramePresentationTimeUs {
      stopAndReleaseAudio(audioRecord)
    }
    val videoResult = videoEncoder.awaitLastFramePresentationTimeUs {
      detachSurfaceAndRelease(videoEncoder)
    }

    // 3. エンコーダーを停止
    if (audioResult.isSuccess && videoResult.isSuccess) {
      audioEncoder.flush()
      videoEncoder.flush()
      muxerShifter.stopMuxers()
    }

    // The session is paused and saved even when the encoders failed to finish cleanly.
    recordSession.pause()
    RecordSession.saveSession(service, recordSession)

    recordingState.value = RecordState.PAUSED

    AppLogHub.debug("exit pauseRecording()")
  }

  /**
   * A second call returns at once because of the RELEASED check; quitSafely lets messages already
   * queued on the encoder thread finish first.
   */
  fun release() {
    if (recordingState.value == RecordState.RELEASED) return

    audioEncoder?.release()
    videoEncoder?.release()
    audioRecord?.release()
    surface?.release()
    muxerShifter.release()
    mediaProjection.unregisterCallback(mediaProjectionCallback)
    mediaProjection.stop()
    virtualDisplay.release()
    encoderThread.quitSafely()

    recordingState.value = RecordState.RELEASED
  }

  fun resumeRecording() {
    // While the virtual display is paused, the resume is deferred, and onResumed calls this again
    // later.
    if (virtualDisplayCallback.paused) {
      AppLogHub.info("delaying resumeRecording() due to virtual display is paused")
      virtualDisplayCallback.resumePending = true
      return
    }

    AppLogHub.debug("resumeRecording()")

    // 録音再開
    val audioRecord = createAudioRecord(mediaProjection)
    val audioEncoder = createAudioEncoder(encoderHandler, audioRecord)

    val videoEncoder = createVideoEncoder(encoderHandler, screenBounds)
    val surface = videoEncoder.inputSurface

    this.audioRecord = audioRecord
    this.audioEncoder = audioEncoder
    this.videoEncoder = videoEncoder
    this.surface = surface

    // The muxer is installed before any source starts, so the first encoded frames have a target;
    // RECORDING is set later, in onEncodedFrame.
    recreateMuxer()

    audioRecord.startRecording()
    audioEncoder.start()
    virtualDisplay.surface = surface
    videoEncoder.start()

    scheduleRotation()

    recordSession.start()
  }

  private val recordingTask = Runnable {
    onRotationTick()
  }

  /**
   * If a switch is still pending, this call is skipped rather than queued.
   */
  private fun recreateMuxer() {
    if (!muxerShifter.isNotRunning()) {
      AppLogHub.tag("ScreenRecorder").debug("Muxer recreation requested during pending muxer shift state, ignoring")
      return
    }

    // lastRecord is read before prepareRecord adds the new record, so it refers to the previous
    // file.
    val lastRecord = if (recordSession.hasNoRecords()) null else recordSession.getLatestRecord()
    val newRecord = prepareRecord()

    muxerShifter.switchMuxer(createMuxer(newRecord.file)) { videoLeadUs, audioLeadUs ->
      onEncodedFrame(newRecord, lastRecord, videoLeadUs, audioLeadUs)
    }
  }

  /**
   * The tick reschedules itself only while RECORDING, so a pause between ticks ends the chain.
   */
  private fun onRotationTick() {
    if (isRecording()) {
      recreateMuxer()
      scheduleRotation()
    }
  }

  private fun onEncodedFrame(
    record: Record,
    lastRecord: Record?,
    videoLeadUs: Long,
    audioLeadUs: Long
  ) {
    recordingState.value = RecordState.RECORDING
    record.status = RecordStatus.Running

    // the audio timestamp is used as the record's start.
    record.startPresentationTimeUs = audioLeadUs

    // Derives the wall-clock start time from the frame's monotonic timestamp.
    // It may be before or after the previous record.
    record.startWallClockTimeMs = System.currentTimeMillis() - (
      (System.nanoTime() / 1000L - audioLeadUs) / 1000L
    )

    if (lastRecord == null) {
      AppLogHub.tag("ScreenRecorder").debug("got first frame, status change to Recording")

      // got first frame of new recorded data.
      // now we can determine it's recording was started.
      recordSession.recordStarted = record.startWallClockTimeMs
    } else {
      // A backward start time is only logged; the previous record is still finalized.
      if (record.startWallClockTimeMs < lastRecord.startWallClockTimeMs) {
        AppLogHub.tag("ScreenRecorder").error(
          "backward startWallClockTime detected: lastRecord=${lastRecord.startWallClockTimeMs}, newRecord=${record.startWallClockTimeMs}"
        )
      }

      finalizeRecord(lastRecord)
    }
  }

  /**
   * If updateDurationMs returns a duration, the record is marked Closed; if it returns null, the
   * record is marked WaitingForClose.
   */
  private fun finalizeRecord(record: Record) {
    AppLogHub.tag("ScreenRecorder").debug("calling updateDurationMs() from ScreenRecorder#startNewVideoFile()")
    if (record.updateDurationMs() != null) {
      record.status = RecordStatus.Closed
    } else {
      AppLogHub.tag("ScreenRecorder").warn("Failed determine last record duration: $record")
      record.status = RecordStatus.WaitingForClose
    }
  }

  private fun prepareRecord(): Record {
    // The session is compacted against sessionStartMs before each new record file is created.
    recordSession.compact(sessionStartMs)
    return recordSession.startNewRecord(service)
  }

  private fun cancelRotation() {
    mainHandler.removeCallbacks(recordingTask)
  }

  @SuppressLint("MissingPermission")
  private fun createAudioRecord(mediaProjection: MediaProjection): AudioRecord {
    val config = AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
      .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
      .addMatchingUsage(AudioAttributes.USAGE_GAME)
      .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
      .build()

    val builder = AudioRecord.Builder()
      .setAudioPlaybackCaptureConfig(config)
      .setAudioFormat(
        AudioFormat.Builder()
          .setSampleRate(44100)
          .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
          .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
          .build()
      )
      .setBufferSizeInBytes(audioBufferSize)

    // setContext is available only from API 31 (S) onward.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      builder.setContext(service)
    }

    return builder.build()
  }

  /**
   * The buffer is twice the minimum size for 44.1 kHz 16-bit stereo, and the same value sizes both
   * the AudioRecord and the audio encoder.
   */
  private val audioBufferSize = AudioRecord.getMinBufferSize(
    44100,
    AudioFormat.CHANNEL_IN_STEREO,
    AudioFormat.ENCODING_PCM_16BIT
  ) * 2

  private fun createAudioEncoder(
    encoderHandler: Handler,
    audioRecord: AudioRecord,
  ): MediaEncoder = MediaEncoder.newAudioEncoder(
    handler = encoderHandler,
    bufferSize = audioBufferSize,
    mediaMuxer = muxerShifter,
    sampleRate = 44100,
    channelCount = 2,
    audioRecord = audioRecord
  )

  private fun createVideoEncoder(
    encoderHandler: Handler,
    screenSize: Rect,
  ): MediaEncoder = MediaEncoder.newVideoEncoder(
    handler = encoderHandler,
    bounds = screenSize,
    muxerHolder = muxerShifter,
  )

  private fun createVirtualDisplay(
    mediaProjection: MediaProjection,
    screenSize: Rect,
    densityDpi: Int,
  ): VirtualDisplay {
    // The display is created with no surface; resumeRecording attaches the encoder surface later.
    // A null result throws IllegalStateException.
    return mediaProjection.createVirtualDisplay(
      "Recording Display",
      screenSize.width(),
      screenSize.height(),
      densityDpi,
      DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION or DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
      null,
      virtualDisplayCallback,
      null
    ) ?: error("Failed to create VirtualDisplay")
  }

  private fun queryDensityDpi(): Int {
    return service.resources.displayMetrics.densityDpi
  }

  private fun computeScreenBounds(): Rect {
    // getRealSize gives the full display size in pixels; the !! throws if DisplayManager is
    // unavailable.
    val size = Point().also { service.getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(it) }
    return Rect(0, 0, size.x, size.y)
  }

  private fun createMuxer(file: File): MediaMuxer {
    return MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
  }

  private fun stopAndReleaseAudio(audioRecord: AudioRecord) {
    audioRecord.stop()
    audioRecord.release()
  }

  private fun detachSurfaceAndRelease(videoEncoder: MediaEncoder) {
    // The surface is detached first so the display stops feeding frames before the encoder is told
    // that input has ended.
    virtualDisplay.surface = null

    videoEncoder.signalEndOfInputStream()
  }

  private fun scheduleRotation() {
    // The rotation runs on the main looper 30 seconds after it is scheduled.
    mainHandler.postDelayed(recordingTask, 30_000L)
  }

  companion object Factory {
  }
}
