package com.zenvevex.replaycapture.model

import android.content.Context
import android.preference.PreferenceManager
import androidx.core.content.edit
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import fileutil.displayName
import logging.AppLogHub
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Persisted as JSON in preferences under "replay_capture_record_session". A value of -1 means not
 * yet set.
 */
@JsonClass(generateAdapter = true)
data class RecordSession(
    /**
     * True if the recording session is in progress.
     */
    var inProgress: Boolean = false,
    /**
     * Epoch time in ms when the recording started.
     * System.currentTimeMillis()
     */
    var recordStarted: Long = -1L,
    /**
     * Epoch time in ms when the recording completed.
     * System.currentTimeMillis()
     */
    var recordEnded: Long = -1L,
    /**
     * Epoch time  in ms a last frame captured.
     */
    var lastFrameTimeMs: Long = -1L,
    /**
     * List of segmented video metadata.
     */
    val records: ArrayList<Record> = arrayListOf(),
) {
    companion object {
        private val adapter = Moshi.Builder().add(RecordSessionAdapter()).build().adapter(RecordSession::class.java)

        private fun getPreferences(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

        internal fun loadSession(context: Context): RecordSession {
            val rawJson = getPreferences(context).getString("replay_capture_record_session", null)
                ?: return RecordSession()

            // A stored JSON null yields a fresh session, the same as a missing key.
            return adapter.fromJson(rawJson) ?: RecordSession()
        }

        internal fun clearSession(context: Context) {
            getPreferences(context).edit {
                remove("replay_capture_record_session")
            }

            // Only files named the way startNewRecord names them (rc-part-*.mp4) are deleted. If
            // cacheDir cannot be listed, listFiles returns null and nothing is deleted.
            context.cacheDir.listFiles()?.forEach { file ->
                if (file.name.startsWith("rc-part-") && file.name.endsWith(".mp4")) {
                    file.delete()
                }
            }
        }

        internal fun saveSession(context: Context, session: RecordSession) {
            val rawJson = adapter.toJson(session)

            getPreferences(context).edit {
                putString("replay_capture_record_session", rawJson)
            }
        }
    }

    internal fun startNewRecord(context: Context): Record {
        // Locale.US keeps the timestamp digits ASCII whatever the device locale. The name resolves
        // to the second; a later record in the same second gets a "-n" suffix.
        val currentTime = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val base = "rc-part-$currentTime"
        var file = File(context.cacheDir, "$base.mp4")
        var n = 1
        while (file.exists() || records.any { it.file == file }) {
            file = File(context.cacheDir, "$base-$n.mp4")
            n++
        }
        return Record(file).also {
            records += it
        }
    }

    /**
     * Throws NoSuchElementException when records is empty.
     */
    internal fun getLatestRecord() = records.last()

    internal fun endRecording() {
        recordEnded = System.currentTimeMillis()
        inProgress = false
    }

    internal fun hasNoRecords() = records.isEmpty()

    /**
     * When no record was ever started, the loop empties the list and nothing else changes.
     */
    internal fun pause() {
        // 一度も開始されなかった末尾の record を取り除く
        while (records.lastOrNull()?.status == RecordStatus.NotStarted) {
            records.removeAt(records.lastIndex)
        }
        records.lastOrNull()?.let { latestRecord ->
            // Ensure duration value
            if (latestRecord.durationMs == -1L) {
                AppLogHub.tag("RecordSession").debug("calling updateDurationMs() from RecordSession#pause()")
                // The record becomes Closed only if a duration could be read.
                if (latestRecord.updateDurationMs() != null) {
                    latestRecord.status = RecordStatus.Closed
                }
            }

            // For example, a start of 10_000 and a duration of 3_000 give lastFrameTimeMs 13_000.
            lastFrameTimeMs = latestRecord.startWallClockTimeMs + latestRecord.durationMs
        }
    }

    internal fun start() {
        recordStarted = System.currentTimeMillis()
        inProgress = true
    }

    /**
     * Used as a removeIf predicate with a side effect: it deletes the file of any record that
     * started before the target. Records that start at the same time as the target, including the
     * target itself, are kept.
     */
    private fun deleteRecord(currentTargetRecord: Record, candidate: Record): Boolean {
        val isOld = candidate.startWallClockTimeMs < currentTargetRecord.startWallClockTimeMs

        if (isOld) {
            AppLogHub.tag("RecordSession").debug("Deleting startWallClockTimeMs=${candidate.startWallClockTimeMs} file=${candidate.file.displayName()}")

            candidate.file.delete()
        }

        return isOld
    }

    /**
     * Remove old records.
     *
     * The file of every removed record is deleted.
     *
     * @param holdDuration Duration that to hold in ms
     */
    internal fun compact(holdDuration: Long) {
        // A single record is never removed.
        if (records.size <= 1) return

        // debug 目的でレコードをログへ出力
        for ((index, record) in records.withIndex()) {
            AppLogHub.tag("RecordSession").info("Record #$index: startWallClockTimeMs=${record.startWallClockTimeMs} status=${record.status::class.java.simpleName} duration=${record.durationMs}ms file=${record.file.displayName()} ")
        }

        // Walks from newest to oldest, counting only Closed records, until their durations reach
        // holdDuration.
        val iter = records.listIterator(records.size)
        var sumDuration = 0L
        var currentTargetRecord: Record? = null

        while (iter.hasPrevious()) {
            val record = iter.previous().takeIf { it.status == RecordStatus.Closed } ?: continue

            // Ensure duration value
            if (record.durationMs == -1L) {
                AppLogHub
                    .tag("RecordSession")
                    .warn("RecordSession#compact: Duration was not fixed: ${record.startWallClockTimeMs} [${record.status::class.java.simpleName}]${record.file.displayName()}")
                AppLogHub
                    .tag("RecordSession")
                    .debug("calling updateDurationMs() from RecordSession#compact()")
                record.updateDurationMs()
            }

            sumDuration += record.durationMs
            // For example, holdDuration 30_000 and newest-first Closed durations of 10_000, 15_000
            // and 8_000 sum to 10_000, 25_000 and 33_000, so the third record becomes the target.
            if (sumDuration >= holdDuration) {
                currentTargetRecord = record
                break
            }
        }

        // If the Closed records together stay below holdDuration, nothing is removed. Once a
        // target is found, older records of any status are removed, not just Closed ones.
        val targetRecord = currentTargetRecord ?: return

        AppLogHub
            .tag("RecordSession")
            .debug("targetRecord startWallClockTimeMs=${targetRecord.startWallClockTimeMs}, holdDuration=$sumDuration")

        // Delete old records not in the holding scope
        records.removeIf { deleteRecord(targetRecord, it) }
    }
}
