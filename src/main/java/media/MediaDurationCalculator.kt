package media

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File

object MediaDurationCalculator {
    /**
     * Where a clip of [file] starts so that it drops about [excessMs] from the front: the time in ms of the last
     * key frame of the video track at or before [excessMs], so the clip keeps at least the rest of the file.
     */
    @JvmStatic
    fun calculateDuration(file: File, excessMs: Long): Long {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.absolutePath)
            extractor.selectTrack((0 until extractor.trackCount).first {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            })
            extractor.seekTo(excessMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            return extractor.sampleTime.coerceAtLeast(0) / 1000
        } finally {
            extractor.release()
        }
    }
}
