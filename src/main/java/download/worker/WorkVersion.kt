package download.worker

import androidx.work.Data
import androidx.work.ListenableWorker

/**
 * The version a work request was enqueued with, kept in its input data. A request that carries none (enqueued by an
 * older build) reads as -1, and its worker drops it.
 */
object WorkVersion {
    private const val KEY = "work_version"

    @JvmStatic
    fun get(worker: ListenableWorker): Int = worker.inputData.getInt(KEY, -1)

    @JvmStatic
    fun data(version: Int): Data = Data.Builder().putInt(KEY, version).build()
}
