/*
 * Builds one playable media source covering the last requiredTimeRangeDurationMs of a recording
 * session. createFromSession walks the session's records from newest to oldest and keeps whole
 * files while the running total fits the range. It clips the first file that crosses the boundary.
 * It then concatenates that clipped file, if any, followed by the kept files in chronological
 * order. For each piece it records its start offset in the merged source and its wall-clock
 * recording time.
 */
package app.replay

import androidx.media3.exoplayer.source.ClippingMediaSource
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import android.content.Context
import android.net.Uri
import com.zenvevex.replaycapture.model.Record
import com.zenvevex.replaycapture.model.RecordSession
import androidx.media3.common.MediaItem
import media.MediaDurationCalculator

data class RecordingSegmentArtifact(
    val capturedAt: Long,
    val mediaSource: MediaSource,
    val periods: List<Period>,
) {
    /**
     * A piece of the merged source: where it starts in the source (ms) and when it was recorded (epoch ms).
     */
    data class Period(val durationMs: Long, val wallClockTimeMs: Long)

    companion object {
        fun createFromSession(
            context: Context,
            recordSession: RecordSession,
            requiredTimeRangeDurationMs: Long
        ): RecordingSegmentArtifact {
            var skip = 0L
            val presentRecords = mutableListOf<Record>()

            var clippedMediaSource: ClippingMediaSource? = null
            var clippedFirstRecordDurationMs = 0L
            var clippedFirstRecordStartWallClockTimeMs = 0L
            // Walk from the newest record backwards; the record that crosses the range is clipped at its start.
            run {
                recordSession.records.reversed().forEachIndexed { _, record ->
                    skip += record.durationMs
                    // A record is kept whole only if the total from the newest record back through
                    // it still fits the range; with a range of 10000 and three 4000 ms records,
                    // the two newest are kept and the oldest is clipped.
                    if (skip <= requiredTimeRangeDurationMs) {
                        presentRecords.add(record)
                    } else {
                        // The amount skip minus the range is the part of this record lying outside
                        // the window, 2000 ms in the example above; it is passed with the file to
                        // MediaDurationCalculator to get the clip start offset.
                        val clipStartOffsetMs =
                            MediaDurationCalculator.calculateDuration(
                                record.file,
                                skip - requiredTimeRangeDurationMs
                            )
                        clippedFirstRecordDurationMs = record.durationMs - clipStartOffsetMs
                        // Shifting the record's start time by the offset gives the wall-clock time
                        // of the clip's first frame.
                        clippedFirstRecordStartWallClockTimeMs =
                            record.startWallClockTimeMs + clipStartOffsetMs
                        // Clipping positions are in microseconds.
                        clippedMediaSource = ClippingMediaSource(
                            DefaultMediaSourceFactory(context)
                                .createMediaSource(MediaItem.fromUri(Uri.fromFile(record.file))),
                            clipStartOffsetMs * 1000,
                            record.durationMs * 1000,
                        )
                        // Stops the walk at the first record that crosses the range, so older
                        // records are never visited.
                        return@run
                    }
                }
            }

            val periods = mutableListOf<Period>()
            val mergedMediaSourceBuilder = ConcatenatingMediaSource2.Builder()
                .apply {
                    useDefaultMediaSourceFactory(context)
                }
            var mediaSourceDurationMs = 0L
            // The clipped record is the oldest piece, so it goes first at offset 0, and the next
            // piece starts after its remaining duration.
            clippedMediaSource?.let {
                mergedMediaSourceBuilder.add(it)
                periods.add(
                    Period(
                        durationMs = mediaSourceDurationMs,
                        wallClockTimeMs = clippedFirstRecordStartWallClockTimeMs
                    )
                )
                mediaSourceDurationMs =
                    clippedFirstRecordDurationMs
            }
            // Restore chronological order for the records kept whole.
            presentRecords.reversed().forEach { record ->
                mergedMediaSourceBuilder
                    .add(MediaItem.fromUri(Uri.fromFile(record.file)), record.durationMs)
                periods.add(
                    Period(
                        durationMs = mediaSourceDurationMs,
                        wallClockTimeMs = record.startWallClockTimeMs
                    )
                )
                // The running total makes each Period hold its record's start position in the
                // merged source.
                mediaSourceDurationMs += record.durationMs
            }
            return RecordingSegmentArtifact(
                capturedAt = recordSession.lastFrameTimeMs,
                mediaSource = mergedMediaSourceBuilder.build(),
                periods = periods,
            )
        }
    }
}
