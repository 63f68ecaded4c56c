/*
 * Stores report data on disk through SdkStorage: single custom-log files named by a UUID in the
 * custom logs directory, and per-bundle directories of numbered logcat part files plus hidden
 * per-client marker files. The persist methods check free space unless forced, then write on the
 * supplied coroutine context, which is IO by default. Each file is written only while it is empty,
 * so a second save of the same key or part returns false. The readers return null when a file is
 * missing or an IOException occurs, and getInstance lazily builds one shared instance.
 */
package report

import logging.AppLogHub
import android.content.Context
import app.storage.SdkStorage
import app.storage.RecordFile
import app.io.FileUtils
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReportFileController constructor(
  private val internalFileStore: SdkStorage,
  private val coroutineContext: CoroutineContext = Dispatchers.IO
) {
  // true when the key file is absent or has been deleted
  fun isKeyUnused(idempotencyKey: UUID): Boolean {
    val file = File(internalFileStore.customLogsDir, idempotencyKey.toString())
    // The delete runs only when the file exists; if it fails, the result is false and the key
    // counts as used.
    return !file.exists() || file.deleteRecursively()
  }

  // true when the bundle directory is absent or has been deleted
  fun isBundleUnused(idempotencyKey: UUID): Boolean {
    val file = internalFileStore.getBundleLogcatDir(idempotencyKey)
    return !file.exists() || file.deleteRecursively()
  }

  fun getKeyFile(uniqueId: UUID): File {
    return File(internalFileStore.customLogsDir, uniqueId.toString())
  }

  fun readKeyContent(idempotencyKey: UUID): String? {
    return try {
      val file: File = getKeyFile(idempotencyKey)
      if (file.exists().not()) {
        // A missing file gets one 100 ms wait, in case a writer is still creating it; if it is
        // still missing, the result is null.
        Thread.sleep(100)
        AppLogHub.logger.info("sleeping")
        if (file.exists().not()) {
          AppLogHub.logger.info("exiting...")
          return null
        }
      }
      RecordFile(file).read { payload ->
        String(payload, Charsets.UTF_8)
      }
    } catch (error: IOException) {
      AppLogHub.logger.warn(error, "may be the file has not been completed to write the content or was deleted while processing")
      null
    }
  }

  fun listBundleParts(bundleId: UUID): List<File> {
    // Names starting with a dot are the client marker files from getSdkClientFile, so the filter
    // keeps only the part files.
    return FileUtils.listFiles(internalFileStore.getBundleLogcatDir(bundleId)).filter {
      !it.name.startsWith(".")
    }
      .sortedWith(FileNameComparator())
  }

  fun getBundlePart(bundleId: UUID, partIndex: Int): RecordFile {
    // Index 7 becomes 007.txt; from 1000 on a name would need four digits and would no longer sort
    // in order, so an error is thrown.
    if (partIndex < 1000)
      return RecordFile(File(internalFileStore.getBundleLogcatDir(bundleId), String.format(Locale.US, "%03d.txt", partIndex)))
    else error("never allow such many parts")
  }

  fun getSdkClientFile(bundleId: UUID, sdkClientId: String): File {
    return File(internalFileStore.getBundleLogcatDir(bundleId), ".$sdkClientId")
  }

  fun readSingletonBundle(bundleId: UUID): String? {
    val bundleParts = listBundleParts(bundleId)
    // Two or more parts throw IllegalStateException; an empty bundle returns null on the next
    // line.
    check(bundleParts.size < 2) { "bundle parts must be less than 2 for singleton bundle" }
    val unitPart = bundleParts.firstOrNull() ?: return null
    return try {
      RecordFile(unitPart).read { payload ->
        String(payload, Charsets.UTF_8)
      }
    } catch (error: IOException) {
      AppLogHub.logger.warn(error, "may be the file has not been completed to write the content or was deleted while processing")
      null
    }
  }

  suspend fun persistCustomLog(uuid: UUID, content: String, forceSave: Boolean): Boolean {
    // When forceSave is true, the free-space check is skipped.
    if (forceSave || internalFileStore.hasRoomFor(36000)) {
      return withContext(coroutineContext) {
        val target = RecordFile(getKeyFile(uuid))
        // The isEmpty check makes the write once-only, so an existing log is never overwritten.
        if (target.isEmpty) {
          try {
            target.write { output ->
              output.write(content.toByteArray(Charsets.UTF_8))
            }
          } catch (error: Throwable) {
            AppLogHub.logger.error(error, "saving the custom log failed")
            return@withContext false
          }
          true
        } else {
          AppLogHub.logger.error(Throwable("this custom log ($uuid) already exists"), "saving the log is allowed only once")
          false
        }
      }
    } else {
      AppLogHub.logger.warn("the device does not have sufficient storage so this event cannot be recorded")
      return false
    }
  }

  suspend fun persistLogcat(uuid: UUID, partIndex: Int, lines: List<String>, forceSave: Boolean, sdkClientId: String = UUID.randomUUID().toString()): Boolean {
    if (forceSave || internalFileStore.hasRoomFor(36000)) {
      return withContext(coroutineContext) {
        val clientMarkerFile: File = getSdkClientFile(uuid, sdkClientId)
        // The marker is created before the part is written, so a repeat call with the same
        // sdkClientId is rejected even if the earlier write failed. The default sdkClientId is
        // random, so repeats are only caught when the caller passes a stable id.
        if (clientMarkerFile.exists()) {
          AppLogHub.logger.info("this bundle part already exists")
          return@withContext false
        }
        clientMarkerFile.createNewFile()

        val target = getBundlePart(uuid, partIndex)
        if (target.isEmpty) {
          try {
            target.write { output ->
              // lines are newline-separated, without a trailing newline
              lines.forEachIndexed { index, line ->
                if (index == lines.size - 1) {
                  output.write(line.toByteArray(Charsets.UTF_8))
                } else {
                  output.write("$line\n".toByteArray(Charsets.UTF_8))
                }
              }
            }
          } catch (error: Throwable) {
            AppLogHub.logger.error(error, "saving the part failed")
            return@withContext false
          }
          true
        } else {
          AppLogHub.logger.error(Throwable("this part ($partIndex) already exists"), "saving the part is allowed only once")
          false
        }
      }
    } else {
      AppLogHub.logger.warn("the device does not have sufficient storage so this event cannot be recorded")
      return false
    }
  }

  private class FileNameComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
      return o1.name.compareTo(o2.name)
    }
  }

  companion object {
    private val lock = Object()

    @Volatile
    private var instance: ReportFileController? = null

    @JvmStatic
    fun getInstance(context: Context): ReportFileController {
      // This fast path reads the volatile field without taking the lock.
      if (ReportFileController.instance != null) {
        return ReportFileController.instance!!
      }

      // The store is obtained outside the lock, so concurrent first callers may each obtain one,
      // but only the first to enter the lock builds the instance.
      val store = SdkStorage.obtain(context)

      synchronized(lock) {
        // The field is checked again under the lock, so a thread that waited on it returns the
        // instance already built.
        return if (ReportFileController.instance != null) {
          ReportFileController.instance!!
        } else {
          ReportFileController.instance = ReportFileController(
            store
          )
          ReportFileController.instance!!
        }
      }
    }
  }
}
