/*
 * Keeps the ordered list of recorded mp4 segments for a replay capture, newest last, and persists
 * it as JSON in SharedPreferences. startNewRecord appends a segment file in the cache directory.
 * pause drops trailing segments that never started and settles the last one's duration. compact
 * deletes older segments once enough Closed footage covers the hold time. Changes reach storage
 * only through save.
 */
package com.zenvevex.tv.replaycapture.model

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import logging.AppLogger
import util.displayName

@JsonClass(generateAdapter = true)
data class RecordSession(
    var inProgress: Boolean = false,
    var recordStarted: Long = -1L,
    var recordEnded: Long = -1L,
    var lastFrameTimeMs: Long = -1L,
    val records: ArrayList<Record> = arrayListOf<Record>(),
) {
    /**
     * Names the file rc-part-<yyyyMMdd_HHmmss>.mp4 from the local time. It adds -1, -2 and so on
     * while the name exists on disk or belongs to a record whose file may not be written yet.
     */
    fun startNewRecord(context: Context): Record {
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        val base = "rc-part-${sdf.format(Date())}"
        var out = File(context.cacheDir, "$base.mp4")
        var n = 1
        while (out.exists() || records.any { it.file == out }) {
            out = File(context.cacheDir, "$base-$n.mp4")
            n++
        }
        val record = Record(out)
        records.add(record)
        return record
    }

    /**
     * Throws NoSuchElementException on an empty list, so callers check isEmpty first.
     */
    fun getLastRecord(): Record {
        return records.last()
    }

    /**
     * Trailing NotStarted records are removed until a started one is found. If that record's
     * duration is unknown, it is read from the file, and the record is marked Closed only when the
     * read succeeds. For example, start 50_000 and duration 8_000 give lastFrameTimeMs 58_000.
     */
    fun pause() {
        // Remove the last record if no frame was recorded
        while (records.isNotEmpty()) {
            val lastRecord = getLastRecord()
            // Check if the record has not been started
            if (lastRecord.status == RecordStatus.NotStarted) {
                records.removeAt(records.lastIndex)
            } else {
                break
            }
        }

        if (records.isEmpty()) {
            AppLogger.tag("RecordSession").w("pause() called with no recorded frames")
            return
        }

        val lastRecord = getLastRecord()

        if (lastRecord.durationMs == -1L) {
            AppLogger.tag("RecordSession").d("calling updateDurationMs() from RecordSession#pause()")
            val duration = lastRecord.updateDurationMs()
            if (duration != null) {
                lastRecord.status = RecordStatus.Closed
            }
        }

        lastFrameTimeMs = lastRecord.startWallClockTimeMs + lastRecord.durationMs
    }

    fun start() {
        recordStarted = System.currentTimeMillis()
        inProgress = true
    }

    fun stop() {
        recordEnded = System.currentTimeMillis()
        inProgress = false
    }

    fun isEmpty(): Boolean {
        return records.isEmpty()
    }

    fun clearRecords() {
        // リストをイテレートしながら削除するのではなく、ファイルを削除してからリストをクリア
        records.forEach { it.file.delete() }
        records.clear()
    }

    /**
     * Walking from newest to oldest, this sums Closed durations until the total reaches
     * holdDuration. Every record that started before that reference record is then removed along
     * with its file. Example: with holdDuration 30_000 and durations 12_000, 10_000 and 9_000 from
     * the newest back, the total reaches 31_000 at the third record, so only records older than it
     * go.
     */
    fun compact(holdDuration: Long) {
        // records が1件以下ならスキップ
        if (records.size <= 1) {
            return
        }

        // 記録されたレコード一覧
        records.forEachIndexed { index, record ->
            AppLogger.tag("RecordSession").i("Record #$index: startWallClockTimeMs=${record.startWallClockTimeMs} status=${record.status.javaClass.simpleName} duration=${record.durationMs}ms file=${record.file.displayName()} ")
        }

        // 後ろから Closed のレコードの長さを足していき、holdDuration 以上になったレコードを探す

        var bufferDuration = 0L
        var bufferReferenceVideo: Record? = null
        for (i in records.lastIndex downTo 0) {
            val video = records[i]
            // Records that are not Closed add nothing to the total.
            if (video.status != RecordStatus.Closed) {
                continue
            }

            // 必要に応じて duration mp4 の長さを更新
            if (video.durationMs == -1L) {
                AppLogger.tag("RecordSession").w("RecordSession#compact: Duration was not fixed: ${video.startWallClockTimeMs} [${video.status.javaClass.simpleName}]${video.file.displayName()}")
                AppLogger.tag("RecordSession").d("calling updateDurationMs() from RecordSession#compact()")
                video.updateDurationMs()
            }

            bufferDuration += video.durationMs
            if (bufferDuration >= holdDuration) {
                bufferReferenceVideo = video
                break
            }
        }

        if (bufferReferenceVideo == null) {
            return
        }

        AppLogger.tag("RecordSession").d("targetRecord startWallClockTimeMs=${bufferReferenceVideo.startWallClockTimeMs}, holdDuration=${bufferDuration}")

        // Remove records older than bufferReferenceVideo and delete their files
        records.removeIf { target ->
            val shouldDelete = target.startWallClockTimeMs < bufferReferenceVideo.startWallClockTimeMs
            // The comparison is strict, so the reference record and any record with the same start
            // time are kept.
            if (shouldDelete) {
                AppLogger.tag("RecordSession").d("Deleting startWallClockTimeMs=${target.startWallClockTimeMs} file=${target.file.displayName()}")
                target.file.delete()
            }
            shouldDelete
        }
    }

    companion object {
        /**
         * Built once and shared by load and save.
         */
        private val adapter: JsonAdapter<RecordSession> = Moshi.Builder()
            .add(RecordSessionAdapter())
            .build()
            .adapter(RecordSession::class.java)

        private fun getPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences("replay_capture", Context.MODE_PRIVATE)
        }

        fun load(context: Context): RecordSession {
            val prefs = getPreferences(context)
            // A missing key or a JSON null yields an empty session; malformed JSON is not caught
            // here.
            val json = prefs.getString("replay_capture_record_session", null) ?: return RecordSession()
            return adapter.fromJson(json) ?: RecordSession()

        }

        fun save(context: Context, session: RecordSession) {
            val json = adapter.toJson(session)
            val prefs = getPreferences(context)
            prefs.edit().putString("replay_capture_record_session", json).apply()
        }

        /**
         * Deletes every rc-part-*.mp4 file in the cache directory, including files that no record
         * refers to; RecordSession objects already in memory keep their lists.
         */
        fun clear(context: Context) {
            val prefs = getPreferences(context)
            prefs.edit().remove("replay_capture_record_session").apply()
            val filesDir = context.cacheDir
            val files = filesDir.listFiles()
            files?.forEach {
                if (it.name.startsWith("rc-part-") && it.name.endsWith(".mp4")) {
                    it.delete()
                }
            }
        }
    }
}
