/*
 * Writes encoded audio and video samples to a MediaMuxer and lets the caller queue a new muxer
 * mid-recording, cutting over at the next video key frame. switchMuxer queues the new muxer. The
 * first muxer gets its tracks through addVideoTrack and addAudioTrack, and later ones replay the
 * stored formats. While a queued muxer waits (Starting or Running), audio is buffered in
 * MediaBufferPool and video keeps going to the active muxer. The next key frame triggers
 * shiftMuxer, which splits the buffered audio at that frame's time, stops and releases the old
 * muxer and promotes the new one; in Switching both tracks go straight to the active muxer.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import logging.AppLogHub as AppLog
import java.nio.ByteBuffer

class SplittableMediaMuxer {
    /**
     * Holds audio only while status is Starting or Running, until shiftMuxer flushes it.
     */
    private val pendingSamples = MediaBufferPool()
    /**
     * Receives all direct writes; nextMuxer is the one queued by switchMuxer and becomes active in
     * shiftMuxer.
     */
    private var activeMuxer: MediaMuxer? = null
    private var nextMuxer: MediaMuxer? = null
    private var status: MuxerStatus = MuxerStatus.Initial
    private var onMuxerSwitch: ((Long, Long) -> Unit)? = null
    /**
     * Formats in the order tracks were added to the first muxer, replayed onto every later muxer.
     */
    private var trackFormats = ArrayList<MediaFormat>()
    /**
     * Set once both tracks are added and the first muxer started; video is dropped until then, and
     * later addTrack calls are ignored.
     */
    private var tracksConfigured = false
    private var audioTrackIndex = -1
    private var videoTrackIndex = -1
    /**
     * Cut time of the active muxer: video before it is dropped in Switching, and buffered audio is
     * split against it.
     */
    private var newVideoStartTimeUs: Long = -1
    /**
     * Microseconds from the monotonic System.nanoTime clock at the last switchMuxer call, used
     * only to estimate a cut time when none is given.
     */
    private var switchTimeUs: Long = -1
    /**
     * Whether the active muxer has received its first key frame since the last shift.
     */
    private var keyFrameWritten: Boolean = false
    /**
     * Time of the last video sample written successfully; reported to onMuxerSwitch as the end of
     * the old muxer.
     */
    private var lastVideoTimeUs: Long = -1

    /**
     * Needs switchMuxer to have queued a muxer first. The muxer starts only when both video and
     * audio indices are set, that is, after whichever track is added second.
     */
    private fun addTrack(format: MediaFormat, setTrackIndex: (Int) -> Unit) {
        if(tracksConfigured){
            return
        }
        if (nextMuxer == null) {
            throw IllegalStateException("muxer is not available yet")
        }
        val mux = nextMuxer!!
        trackFormats.add(format)
        setTrackIndex(mux.addTrack(format))
        if (videoTrackIndex != -1 && audioTrackIndex != -1) {
            tracksConfigured = true
            mux.start()
        }
    }

    fun addVideoTrack(format: MediaFormat) {
        addTrack(format) { setVideoTrackIndex(it) }
    }

    fun addAudioTrack(format: MediaFormat) {
        addTrack(format) { setAudioTrackIndex(it) }
    }

    private fun setVideoTrackIndex(index: Int) {
        videoTrackIndex = index
    }

    private fun setAudioTrackIndex(index: Int) {
        audioTrackIndex = index
    }

    private fun MediaCodec.BufferInfo.isKeyFrame(): Boolean {
        return this.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
    }

    private fun setStatus(newStatus: MuxerStatus) {
        AppLog.tag("SplittableMediaMuxer").debug("status changed to ${newStatus::class.java.simpleName}")
        status = newStatus
    }

    /**
     * A negative presentationTimeUs means no key frame time is known, so the cut time is estimated
     * from switchTimeUs.
     */
    private fun shiftMuxer(presentationTimeUs: Long) {
        val next =
            nextMuxer ?: throw IllegalStateException("shiftMuxer called while next muxer is not set")
        if (presentationTimeUs < 0) {
            // The gap is rounded down to whole seconds and one second is added. For a start of
            // 10_000_000 and a switch at 13_400_000, the gap of 3_400_000 becomes 3_000_000, plus
            // 1_000_000, giving 14_000_000.
            newVideoStartTimeUs += (switchTimeUs - newVideoStartTimeUs) / 1000000L * 1000000L + 1000000L
            AppLog.tag("SplittableMediaMuxer")
                .debug("newVideoStartTimeUs is not specified, assuming the next key frame is at $newVideoStartTimeUs")
        } else {
            newVideoStartTimeUs = presentationTimeUs
        }
        // Buffered audio before the cut goes to the old muxer and the rest to the new one; this
        // must happen before the old muxer is stopped below.
        pendingSamples.flushSamples(newVideoStartTimeUs, audioTrackIndex, activeMuxer, next)
        activeMuxer?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                AppLog.tag("SplittableMediaMuxer").warn("Failed to stop active muxer: ${e.message}")
            }
            try {
                it.release()
            } catch (e: IllegalStateException) {
                AppLog.tag("SplittableMediaMuxer").warn("Failed to release active muxer: ${e.message}")
            }
        }
        // From here both tracks go straight to the new active muxer, and its first video frame
        // must be a key frame.
        setStatus(MuxerStatus.Switching)
        keyFrameWritten = false
        activeMuxer = next
        nextMuxer = null
    }

    private fun shiftMuxerOnKeyFrame(bufferInfo: MediaCodec.BufferInfo) {
        shiftMuxer(bufferInfo.presentationTimeUs)
        // Reports the last video time written to the old muxer, or -1 if none was, then the key
        // frame's time.
        onMuxerSwitch?.invoke(lastVideoTimeUs, bufferInfo.presentationTimeUs)
    }

    fun isNotRunning(): Boolean {
        // True in every status but Running, including Switching, the state in which samples are
        // actively written.
        return status !is MuxerStatus.Running
    }

    fun release() {
        // stopMuxers flushes buffered audio first when a muxer is queued; clearPools then drops
        // whatever remains.
        stopMuxers()
        pendingSamples.clearPools()
    }

    /**
     * Setup a new muxer
     * the data in the previous muxer remains intact
     */
    fun switchMuxer(newMediaMuxer: MediaMuxer, onMuxerSwitch: (Long, Long) -> Unit) {
        // The first call moves Initial to Starting and leaves track setup to addVideoTrack and
        // addAudioTrack. Later calls need configured tracks and move to Running with the new muxer
        // already started.
        val isStarting = status is MuxerStatus.Initial
        if (isStarting) {
            setStatus(MuxerStatus.Starting)
        } else {
            // If switching muxer during a recording, use formats from already configured tracks
            if (tracksConfigured) {
                // audioTrackIndex and videoTrackIndex are used unchanged with this muxer, and the
                // formats are added in the same order as on the first one.
                for (format in trackFormats) {
                    newMediaMuxer.addTrack(format)
                }
                newMediaMuxer.start()
                setStatus(MuxerStatus.Running)
            } else {
                throw IllegalStateException("mediaTracks have not been configured yet")
            }
        }
        nextMuxer = newMediaMuxer
        this.onMuxerSwitch = onMuxerSwitch
        switchTimeUs = System.nanoTime() / 1000
        if (isStarting) {
            //the tracks of the first muxer are configured by addTrack and stored in [trackFormats]
            tracksConfigured = false
        }
    }

    /**
     * guarantee the [activeMuxer] stoppable without duplicated release
     */
    fun stopMuxers() {
        // A queued muxer still waiting for a key frame is promoted with an estimated cut, so
        // buffered audio is split between both muxers before they are stopped.
        if(status is MuxerStatus.Running){
            try{
                shiftMuxer(-1)
            }catch(e : IllegalStateException){
                AppLog.tag("SplittableMediaMuxer").warn("Failed to shift muxer during stop: ${e.message}")
            }
        }
        activeMuxer?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                AppLog.tag("SplittableMediaMuxer").warn("Failed to stop muxer: ${e.message}")
            }
            try{
                it.release()
            }catch(e: IllegalStateException){
                AppLog.tag("SplittableMediaMuxer").warn("Failed to release muxer: ${e.message}")
            }
        }
        activeMuxer = null
        nextMuxer?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                AppLog.tag("SplittableMediaMuxer").warn("Failed to stop next muxer: ${e.message}")
            }
            try {
                it.release()
            } catch (e: IllegalStateException) {
                AppLog.tag("SplittableMediaMuxer").warn("Failed to release next muxer: ${e.message}")
            }
        }
        nextMuxer = null
        // Samples arriving in Stopped are dropped by both write methods.
        setStatus(MuxerStatus.Stopped)
    }

   /* Audio packets that are appearing after the muxer finishing are
   * discarded
   * */
    fun writeAudioSampleData(buffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // Starting and Running buffer audio so it can be split at the coming key frame. Switching
        // writes it directly, and Initial and Stopped drop it.
        when {
            status === MuxerStatus.Starting -> {
                pendingSamples.enqueueSample(buffer, bufferInfo)
            }

            status === MuxerStatus.Running -> {
                pendingSamples.enqueueSample(buffer, bufferInfo)
            }

            status === MuxerStatus.Switching -> {
                // Write audio samples directly to active muxer during switching
                if (activeMuxer != null && audioTrackIndex >= 0) {
                    try {
                        activeMuxer!!.writeSampleData(audioTrackIndex, buffer, bufferInfo)
                    } catch (e: IllegalStateException) {
                        // Ignore write failures during switching
                        AppLog.tag("SplittableMediaMuxer").warn("Failed to write audio sample data: ${e.message}")
                    }
                } else {
                    AppLog.tag("SplittableMediaMuxer").warn("Cannot write audio sample: activeMuxer=$activeMuxer, activeAudioTrackIndex=$audioTrackIndex")
                }
            }

            else ->
                AppLog.tag("SplittableMediaMuxer")
                    .warn("audio sample arrived in invalid muxer status")
        }
    }

    fun writeVideoSampleData(buffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // Video before both tracks are configured is dropped, even in Starting.
        if (!tracksConfigured) {
            AppLog.debug("writeVideoSampleData: muxer format is not fixed yet")
            return
        }
        when (status) {
            // The first key frame promotes the first muxer. With no active muxer yet, buffered
            // audio before this frame is dropped by flushSamples, and the rest goes to the new
            // muxer.
            MuxerStatus.Starting -> {
                if (bufferInfo.isKeyFrame()) {
                    shiftMuxerOnKeyFrame(bufferInfo)
                    keyFrameWritten = true
                } else {
                    AppLog.debug("ignoring leading non-key frame")
                    return
                }
            }

            MuxerStatus.Switching -> {
                // Frames older than the cut belong to the previous muxer, which is already
                // stopped.
                if (bufferInfo.presentationTimeUs < newVideoStartTimeUs) {
                    //ignore previous sample
                    return
                }
                // Once a key frame has reached the active muxer, every later frame falls through
                // to the write below.
                if (keyFrameWritten) {
                } else {
                    // the new muxer has to start with a key frame, leading predicted frames are dropped
                    if (bufferInfo.isKeyFrame()) {
                        keyFrameWritten = true
                    } else {
                        AppLog.debug("ignoring leading non-key frame")
                        return
                    }
                }
            }

            // Non-key frames keep going to the old muxer. The next key frame starts the new one
            // and becomes its first frame.
            MuxerStatus.Running -> {
                if (bufferInfo.isKeyFrame()) {
                    shiftMuxerOnKeyFrame(bufferInfo)
                    keyFrameWritten = true
                }
            }

            else -> return //MuxerStatus.Stopped, MuxerStatus.Initial
        }
        // A failed write is logged and the frame dropped; lastVideoTimeUs advances only on
        // success.
        if (activeMuxer != null && videoTrackIndex >= 0) {
            try {
                activeMuxer!!.writeSampleData(videoTrackIndex, buffer, bufferInfo)
                lastVideoTimeUs = bufferInfo.presentationTimeUs
            } catch (e: IllegalStateException) {
                // Ignore write failures
                AppLog.tag("SplittableMediaMuxer").warn("Failed to write video sample data: ${e.message}")
            }
        } else {
            AppLog.tag("SplittableMediaMuxer").warn("Cannot write video sample: activeMuxer=$activeMuxer, activeVideoTrackIndex=$videoTrackIndex")
        }
    }

    /**
     * Initial goes to Starting on the first switchMuxer, and Starting to Switching at the first
     * key frame. Switching goes to Running on each later switchMuxer, and back to Switching at the
     * next key frame. stopMuxers sets Stopped from any status.
     */
    sealed class MuxerStatus {
        object Initial : MuxerStatus()
        object Starting : MuxerStatus()
        object Running : MuxerStatus()
        object Stopped : MuxerStatus()
        object Switching : MuxerStatus()
    }

    companion object
}
