/*
 * Copies encoded samples into reusable byte buffers and queues them until a flush writes each one
 * to one of two muxers. enqueueSample copies a sample's remaining bytes into a buffer taken from a
 * per-capacity queue, with direct and heap buffers kept apart. flushSamples drains the queue in
 * arrival order and routes each sample by presentation time. It then clears each buffer and
 * returns it to its capacity queue for reuse.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaMuxer
import logging.AppLogHub as AppLog
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.function.Function
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.pow

/**
 * direct and heap variants are cached when recycling
 */
class MediaBufferPool {
    private val pendingSamples = ConcurrentLinkedQueue<Sample>()
    /**
     * Free buffers keyed by capacity, always a power of two. A queue is created on first request
     * for a size and kept, so flushSamples can return buffers to it.
     */
    private val directPool = ConcurrentHashMap<Int, ConcurrentLinkedQueue<ByteBuffer>>()
    private val heapPool = ConcurrentHashMap<Int, ConcurrentLinkedQueue<ByteBuffer>>()

    /**
     * Reads through a read-only view, so the source's position is unchanged. The copy is returned
     * right after put, so its position sits at the end of the copied data.
     */
    private fun obtainBuffer(buffer: ByteBuffer): ByteBuffer {
        val roBuffer = buffer.asReadOnlyBuffer()
        // pooled buffers are sized to the next power of two
        val newBufferSize = 2.0.pow(ceil(log2(roBuffer.remaining().toDouble()))).toInt()
        val pool = if (buffer.isDirect) {
            directPool
        } else {
            heapPool
        }
        // computeIfAbsent makes the queue exist before polling; an empty queue yields null, and a
        // fresh buffer is allocated instead.
        val buff = pool.computeIfAbsent(
            newBufferSize,
            Function { _: Int ->
                AppLog.tag("MediaBuffer")
                    .info("[Direct=${buffer.isDirect}] Queue created for capacity $newBufferSize")
                ConcurrentLinkedQueue<ByteBuffer>()
            }).poll()
            ?: if (buffer.isDirect) {
                ByteBuffer.allocateDirect(newBufferSize)
            } else {
                ByteBuffer.allocate(newBufferSize)
            }

        buff.put(roBuffer)
        return buff
    }

    fun enqueueSample(buffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        pendingSamples.add(Sample(obtainBuffer(buffer), bufferInfo))
    }

    /**
     * write samples older than [startTimeUsInTs] to the original muxer, the rest to the new muxer
     */
    fun flushSamples(startTimeUsInTs: Long, trackIndex: Int, muxer: MediaMuxer?, nextMuxer: MediaMuxer?) {
        // A sample at or after startTimeUsInTs goes to nextMuxer, an earlier one to muxer; with
        // 5_000_000, a sample at 4_990_000 goes to muxer and one at 5_000_000 to nextMuxer.
        while (!pendingSamples.isEmpty()) {
            pendingSamples.poll()?.let {
                val muxer = if (it.bufferInfo.presentationTimeUs >= startTimeUsInTs) {
                    nextMuxer
                } else {
                    muxer
                }
                // With a null target the sample is dropped; a failed write is only logged.
                muxer?.let { mux ->
                    try {
                        mux.writeSampleData(trackIndex, it.buffer, it.bufferInfo)
                    } catch (e: IllegalStateException){
                        AppLog.tag("MediaBuffer").warn("Failed to write audio sample during flush: ${e.message}")
                    }
                }
                // The buffer is recycled whether or not the write succeeded.
                it.buffer.clear()
                (if(it.buffer.isDirect) directPool else heapPool)[it.buffer.capacity()]?.add(it.buffer)
            }
        }
    }

    fun clearPools() {
        pendingSamples.clear()
        heapPool.clear()
        directPool.clear()
    }


    /**
     * ByteBuffer equality and hash code depend on the remaining contents, so they change as the
     * buffer's position or data change.
     */
    class Sample(val buffer: ByteBuffer, val bufferInfo: MediaCodec.BufferInfo) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Sample) return false

            if (buffer != other.buffer) return false
            if (bufferInfo != other.bufferInfo) return false

            return true
        }

        override fun hashCode(): Int {
            var result = buffer.hashCode()
            result = 31 * result + bufferInfo.hashCode()
            return result
        }

        override fun toString(): String {
            return "Sample(buffer=$buffer, bufferInfo=$bufferInfo)"
        }
    }

    companion object
}
