/*
 * Describes one recorded mp4 segment: its file, status and timing values, where -1 means not yet
 * known. It can also read the real duration from the file's own metadata.
 */
package com.zenvevex.tv.replaycapture.model

import com.squareup.moshi.JsonClass
import java.io.File
import android.media.MediaMetadataRetriever
import logging.AppLogger
import util.displayName

@JsonClass(generateAdapter = true)
data class Record(
    val file: File,
    var status: RecordStatus = RecordStatus.NotStarted,
    var startPresentationTimeUs: Long = -1L,
    var startWallClockTimeMs: Long = -1L,
    var durationMs: Long = -1L,
) {
    /**
     * Reads METADATA_KEY_DURATION in milliseconds through MediaMetadataRetriever and returns it,
     * or null when the key is absent or any step throws; durationMs then keeps its old value. The
     * retriever is released on every path, and the resulting durationMs is logged.
     */
    fun updateDurationMs(): Long? {
        var duration: Long? = null

        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            val durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A non-numeric string makes toLong throw NumberFormatException, which the catch below
            // logs, so null is returned.
            duration = durationString?.toLong()
            // Keep the previous value when no duration could be read
            if (duration != null) {
                durationMs = duration
            }
        } catch (e: Exception) {
            AppLogger.e(e, "Failed to update duration for ${file.name}")
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                AppLogger.e(e, "Failed to release MediaMetadataRetriever")
            }
            AppLogger.d("updateDurationMs() for ${file.displayName()}: $durationMs")
        }

        return duration
    }

    companion object
}
