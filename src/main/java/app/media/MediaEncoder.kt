package app.media

import android.graphics.Rect
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Handler
import android.view.Surface
import kotlinx.coroutines.CompletableDeferred
import logging.AppLogHub

/**
 * One encoder of the screen recording: AAC from an AudioRecord, or AVC from its [inputSurface]. It runs its codec's
 * callbacks on the given handler and hands the output to the muxer.
 */
class MediaEncoder private constructor(
    private val codec: MediaCodec,
    format: MediaFormat,
    handler: Handler,
    private val muxer: SplittableMediaMuxer,
    private val audioRecord: AudioRecord?,
    private val audioBytesPerSecond: Int,
) {
    @Volatile
    private var inputEnded = false
    private var lastPresentationTimeUs = -1L
    private val endOfStream = CompletableDeferred<Long>()

    private val callback = object : MediaCodec.Callback() {
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
            val audioRecord = audioRecord ?: return
            val buffer = codec.getInputBuffer(index) ?: return
            val read = if (inputEnded) 0 else audioRecord.read(buffer, buffer.capacity())
            // The samples read were captured over the time they last, up to now.
            val presentationTimeUs = System.nanoTime() / 1000 - read.coerceAtLeast(0) * 1_000_000L / audioBytesPerSecond
            val flags = if (read > 0 || (read == 0 && !inputEnded)) 0 else MediaCodec.BUFFER_FLAG_END_OF_STREAM
            codec.queueInputBuffer(index, 0, read.coerceAtLeast(0), presentationTimeUs, flags)
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            val buffer = codec.getOutputBuffer(index)
            if (buffer != null && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                if (audioRecord == null) muxer.writeVideoSampleData(buffer, info) else muxer.writeAudioSampleData(buffer, info)
                lastPresentationTimeUs = info.presentationTimeUs
            }
            codec.releaseOutputBuffer(index, false)
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) endOfStream.complete(lastPresentationTimeUs)
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            if (audioRecord == null) muxer.addVideoTrack(format) else muxer.addAudioTrack(format)
        }

        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            AppLogHub.tag("MediaEncoder").error(e, "codec error")
            endOfStream.completeExceptionally(e)
        }
    }

    init {
        codec.setCallback(callback, handler)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    val inputSurface: Surface? = if (audioRecord == null) codec.createInputSurface() else null

    fun start() = codec.start()

    fun signalEndOfInputStream() = codec.signalEndOfInputStream()

    /**
     * Ends the input through [stopInput] (and, for audio, by queueing the end of stream) and waits for the last
     * output frame; the result is its presentation time in us.
     */
    suspend fun awaitLastFramePresentationTimeUs(stopInput: () -> Unit): Result<Long> {
        inputEnded = true
        stopInput()
        return runCatching { endOfStream.await() }
    }

    /**
     * Stops the codec once its output has ended and frees it.
     */
    fun flush() {
        codec.stop()
        codec.release()
    }

    fun release() = codec.release()

    companion object {
        fun newAudioEncoder(
            handler: Handler,
            bufferSize: Int,
            mediaMuxer: SplittableMediaMuxer,
            sampleRate: Int,
            channelCount: Int,
            audioRecord: AudioRecord,
        ): MediaEncoder {
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_BIT_RATE, 128_000)
                setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize)
            }
            val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
            return MediaEncoder(codec, format, handler, mediaMuxer, audioRecord, sampleRate * channelCount * 2)
        }

        fun newVideoEncoder(handler: Handler, bounds: Rect, muxerHolder: SplittableMediaMuxer): MediaEncoder {
            // AVC encoders take even sizes only.
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, bounds.width() / 2 * 2, bounds.height() / 2 * 2).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_BIT_RATE, 6_000_000)
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                // A still screen gives no new frames; repeating the last one keeps key frames coming for the muxer's switch.
                setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 100_000L)
            }
            val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            return MediaEncoder(codec, format, handler, muxerHolder, null, 0)
        }
    }
}
