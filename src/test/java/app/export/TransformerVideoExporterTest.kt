/*
 * Writes two one-second MP4 segments with Media3's Mp4Muxer, each sample filled with one marker
 * byte. It then checks that TransformerVideoExporter joins them in time order. The export runs on
 * the IO dispatcher while the test pumps the main Looper in 10 ms steps, since under Robolectric
 * that looper runs only when told. It gives up after 20 s.
 */
package app.export

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Mp4Muxer
import com.zenvevex.replaycapture.model.Record
import com.zenvevex.replaycapture.model.RecordSession
import com.zenvevex.replaycapture.model.RecordStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/** Writes a 1 s MP4 (16x16 H.264 baseline, AAC) whose samples are filled with [marker] to [file]. */
fun writeSegment(file: File, marker: Byte): File {
    // The muxer writes into the file's stream; close finishes the file.
    val muxer = Mp4Muxer.Builder(FileOutputStream(file)).build()
    // Codec configuration is passed as initialization data, which the muxer needs to describe each
    // track.
    val video = muxer.addTrack(Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(16).setHeight(16)
        .setInitializationData(listOf(byteArrayOf(0, 0, 0, 1, 0x67, 0x42, 0xC0.toByte(), 0x0A, 0xDA.toByte(), 0x79),
            byteArrayOf(0, 0, 0, 1, 0x68, 0xCE.toByte(), 0x3C, 0x80.toByte()))).build())
    val audio = muxer.addTrack(Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setSampleRate(44100).setChannelCount(2)
        .setInitializationData(listOf(byteArrayOf(0x12, 0x10))).build())
    // Ten samples per track, 100 000 µs apart, span 0 to 900 000 µs, about one second.
    for (i in 0 until 10) {
        // The 40 marker bytes after the prefix leave runs of eight identical bytes for the final
        // search.
        val v = byteArrayOf(0, 0, 0, 1, 0x65) + ByteArray(40) { marker }
        // Every sample carries the key-frame flag.
        muxer.writeSampleData(video, ByteBuffer.wrap(v), BufferInfo(i * 100_000L, v.size, C.BUFFER_FLAG_KEY_FRAME))
        val a = ByteArray(40) { marker }
        muxer.writeSampleData(audio, ByteBuffer.wrap(a), BufferInfo(i * 100_000L, a.size, C.BUFFER_FLAG_KEY_FRAME))
    }
    muxer.close()
    return file
}

@RunWith(RobolectricTestRunner::class)
class TransformerVideoExporterTest {
    private val context = org.robolectric.RuntimeEnvironment.getApplication()

    @Test
    fun exportsSegmentsInTimeOrder() {
        // Segment a is filled with 0x41 ('A') and segment b with 0x42 ('B').
        val session = RecordSession(records = arrayListOf(
            Record(writeSegment(File(context.cacheDir, "a.mp4"), 0x41), RecordStatus.Closed, 0, 1_000, 1_000),
            Record(writeSegment(File(context.cacheDir, "b.mp4"), 0x42), RecordStatus.Closed, 0, 2_000, 1_000)))
        val dest = File(context.cacheDir, "out.mp4")
        val result = CoroutineScope(Dispatchers.IO).async { TransformerVideoExporter(context).exportVideo(session, 30_000, dest) }
        val deadline = System.currentTimeMillis() + 20_000
        while (!result.isCompleted && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
        // getCompleted throws if the deferred is still running, so a timeout fails here.
        assertTrue(result.getCompleted())
        // Transmuxed samples keep their bytes, so the markers' order in the file is the segments' order.
        val text = String(dest.readBytes(), Charsets.ISO_8859_1)
        // The first run of A must exist and come before the first run of B. A missing run of B
        // gives -1, which makes the range empty.
        assertTrue(text.indexOf("AAAAAAAA") in 0 until text.indexOf("BBBBBBBB"))
    }
}
