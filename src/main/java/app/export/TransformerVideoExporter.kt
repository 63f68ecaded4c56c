/*
 * Builds one MP4 from the most recent part of a recording session. Clips are picked newest first
 * until they cover the requested length, rendered by Media3 Transformer into a temp file, then
 * passed through FastStart into the destination. exportVideo runs on the IO dispatcher and
 * switches to the main thread only for renderToFile, because a Transformer is used from the thread
 * that built it. renderToFile turns the listener callbacks into a suspending Result.
 */
package app.export

import logging.AppLogHub
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import com.zenvevex.replaycapture.model.Record
import com.zenvevex.replaycapture.model.RecordSession
import video.FastStart
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import media.MediaDurationCalculator

class TransformerVideoExporter(
    val context: Context,
) {
    /**
     * It only ever returns true. A failed render is thrown as the ExportException by getOrThrow,
     * and a cancelled coroutine ends with CancellationException.
     */
    suspend fun exportVideo(session: RecordSession, displayDurationMs: Long, destFile: File): Boolean {
        AppLogHub.debug("exportVideo()")
        // The temp file lives in the cache dir and is deleted once the export ends, whether or not it succeeded.
        withContext(Dispatchers.IO) {
            // Clips are chosen before the temp file exists, so a failure here leaves nothing to
            // delete.
            val clips = createClips(session, displayDurationMs)

            val outputVideoFile = File.createTempFile(
                "transformer-",
                ".mp4",
                context.cacheDir,
            )

            try {
            // Running this on Main makes the main looper the Transformer's thread, which is also
            // where renderToFile posts cancellation.
            withContext(Dispatchers.Main) {
                renderToFile(clips, outputVideoFile)
            }
                .getOrThrow()

            // If FastStart throws IOException, the unprocessed render is copied instead.
            if (!makeStreamable(outputVideoFile, destFile)) {
                // 変換に失敗したら、元ファイルをコピー
                outputVideoFile.copyTo(destFile, overwrite = true)
            }

            } finally {
                outputVideoFile.delete()
            }
        }
        return true
    }

    private fun createClips(
        session: RecordSession,
        displayDurationMs: Long,
    ): List<EditedMediaItem> {
        // For example, with displayDurationMs 10000 and records of 4000, 5000 and 6000 ms in time
        // order, the 6000 record makes the total 6000 and is kept whole. The 5000 record makes it
        // 11000, so 1000 ms overflows and that clip is trimmed. The 4000 record is never reached.
        return buildList {
            var totalDurationMs = 0L
            // Walks records newest first, so clips are added newest first until the combined
            // length exceeds displayDurationMs; the list is then put back in time order.
            session.records
                .reversed()
                .forEachIndexed { index, replay: Record ->
                    totalDurationMs += replay.durationMs
                    // This stays null for every clip except the one that crosses the limit, so
                    // only the oldest kept clip is trimmed.
                    var clippingConfig: MediaItem.ClippingConfiguration? = null

                    val done = if (totalDurationMs > displayDurationMs) {
                        // 最後のクリップは指定の長さにあわせる
                        val startPositionMs =
                            MediaDurationCalculator.calculateDuration(replay.file, totalDurationMs - displayDurationMs)

                        // The start offset is the value MediaDurationCalculator returns for the
                        // overflow, not the overflow itself. The end stays at the record's full
                        // length.
                        clippingConfig = MediaItem.ClippingConfiguration.Builder()
                            .setStartsAtKeyFrame(true)
                            .setStartPositionMs(startPositionMs)
                            .setEndPositionMs(replay.durationMs) // 元の終了位置に変更
                            .build()

                        totalDurationMs -= startPositionMs

                        true
                    } else {
                        false
                    }

                    val mediaItem = MediaItem.Builder()
                        .setUri(Uri.fromFile(replay.file)).also { builder ->
                            if (clippingConfig != null) {
                                builder.setClippingConfiguration(clippingConfig)
                            }
                        }
                        .build()

                    val editedClip = EditedMediaItem.Builder(mediaItem)
                        .setDurationUs((replay.durationMs * 1000L))
                        .build()

                    add(editedClip)

                    // return@buildList leaves the builder lambda, which also ends forEachIndexed,
                    // so older records are skipped. If the total never exceeds the limit, every
                    // record is kept, and an empty session gives an empty list.
                    if (done) {
                        return@buildList
                    }
                }
        }.reversed()
    }

    /**
     * Only IOException becomes false. Any other exception propagates out of exportVideo after its
     * finally deletes the temp file.
     */
    private fun makeStreamable(inputFile: File, outputFile: File): Boolean {
        try {
            FastStart.process(inputFile, outputFile)
            return true
        } catch (e: IOException) {
            AppLogHub.error(e, "failed to make the video streamable")
            return false
        }
    }

    /**
     * Exactly one listener callback resumes the continuation. Success carries the ExportResult and
     * failure carries the ExportException.
     */
    private suspend fun renderToFile(clips: List<EditedMediaItem>, file: File): Result<Any> =
        suspendCancellableCoroutine { cont ->
            val transformer = Transformer.Builder(context)
                .setVideoMimeType("video/avc")
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(
                        composition: Composition,
                        exportResult: ExportResult,
                    ) {
                        super.onCompleted(composition, exportResult)
                        AppLogHub.debug("exportVideo() complete export")
                        cont.resume(Result.success(exportResult))
                    }

                    override fun onError(
                        composition: Composition,
                        exportResult: ExportResult,
                        exportException: ExportException,
                    ) {
                        super.onError(composition, exportResult, exportException)
                        cont.resume(Result.failure(exportException))
                    }
                })
                .build()

            // Transmuxing both tracks copies the encoded samples into the output instead of
            // decoding and re-encoding them.
            val composition = Composition.Builder(EditedMediaItemSequence.withAudioAndVideoFrom(clips))
                .setTransmuxAudio(true)
                .setTransmuxVideo(true)
                .build()

            // Cancellation handlers can run on any thread, so cancel is posted to the main looper,
            // where exportVideo started the Transformer.
            cont.invokeOnCancellation {
                Handler(Looper.getMainLooper()).post { transformer.cancel() }
            }

            // start returns at once. The coroutine stays suspended until onCompleted or onError
            // fires.
            transformer.start(composition, file.absolutePath)
        }
}
