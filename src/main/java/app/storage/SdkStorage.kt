/*
 * Lays out the SDK's directory tree under the app's files directory and reports how many log
 * entries it holds. obtain returns one shared instance built with the application context.
 * Construction needs LowStorageMonitor.initialize to have run first, because the default monitor
 * comes from getInstance.
 */
package app.storage

import android.content.Context
import app.io.FileUtils
import java.io.File
import java.util.UUID

class SdkStorage(
    context: Context,
    private val lowStorageMonitor: LowStorageMonitor = LowStorageMonitor.getInstance(),
) {

    companion object {

        @Volatile
        private var instance: SdkStorage? = null

        private val lock: Any = Any()

        fun obtain(context: Context): SdkStorage {
            // Double-checked locking: the volatile read skips the lock once an instance exists.
            return instance
                ?: synchronized(lock) {
                    instance
                        ?: SdkStorage(context.applicationContext).also { instance = it }
                }
        }

    }

    private val baseDir: File = FileUtils.ensureDirectory(File(context.filesDir, ".com.zenvevex.v1"))

    private val reportsDir: File = FileUtils.ensureDirectory(File(baseDir, "reports"))

    private val capturesDir: File = FileUtils.ensureDirectory(File(baseDir, "captures"))

    private val logcatsDir: File = FileUtils.ensureDirectory(File(reportsDir, "logcats"))

    val customLogsDir: File = FileUtils.ensureDirectory(File(reportsDir, "customlogs"))

    val assetsDir: File = FileUtils.ensureDirectory(File(capturesDir, "assets"))

    fun getBundleLogcatDir(bundleId: UUID): File {
        return FileUtils.ensureDirectory(File(logcatsDir, "$bundleId"))
    }

    fun listCustomLogs(): List<File> {
        return FileUtils.listFiles(customLogsDir)
    }

    fun countLogFiles(): Int {
        // Counts direct entries only, so each bundle directory under logcats counts once; an
        // unreadable directory counts as 0.
        val numLogcats = logcatsDir.list()?.size ?: 0
        val numCustomLogs = customLogsDir.list()?.size ?: 0
        return numLogcats + numCustomLogs
    }

    fun listLogcats(): List<File> {
        return FileUtils.listFiles(logcatsDir)
    }

    fun hasRoomFor(count: Int): Boolean {
        if (!lowStorageMonitor.isStorageOk) {
            return false
        }
        // There is room only when count is strictly above the current entries, e.g. a limit of 10
        // with 10 entries gives false.
        return count > countLogFiles()
    }

}
