package com.zenvevex.replaycapture.model

import android.media.MediaMetadataRetriever
import com.squareup.moshi.JsonClass
import fileutil.displayName
import logging.AppLogHub
import java.io.File

/**
 * A internal class for saving and restoring the recording progress.
 */
@JsonClass(generateAdapter = true)
data class Record(
    /**
     * A record file.
     */
    val file: File,
    /**
     * This field represent whether this [file] was closed successfully.
     */
    var status: RecordStatus = RecordStatus.NotStarted,
    var startPresentationTimeUs: Long = -1L,
    /**
     * When the recording started in wall clock.
     */
    var startWallClockTimeMs: Long = -1L,
    /**
     * Duration of this [file] in ms.
     *
     * This will be updated in [updateDurationMs].
     */
    var durationMs: Long = -1L,
) {
    companion object

    /**
     * Reads the file's duration in ms from its metadata. If no duration is found it returns null
     * and leaves durationMs as it was. The log in finally runs even when reading throws.
     */
    fun updateDurationMs(): Long? = try {
        val mmr = MediaMetadataRetriever()
        val duration = try {
            mmr.setDataSource(file.absolutePath)

            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } finally {
            mmr.release()
        }
        duration?.let {
            durationMs = it.toLong()
            durationMs
        }
    } finally {
        AppLogHub.debug("updateDurationMs() for ${file.displayName()}: $durationMs")
    }
}
