/*
 * Copies the content behind a Uri into a uniquely named temp file in the storage assets directory,
 * accepting only JPEG and PNG. persistContent checks free space and the MIME type on the caller's
 * context, then moves to the injected context, IO by default, and runs the blocking channel copy
 * inside a cancellable suspension. Failures yield null, and an IO error or a cancellation deletes
 * the partly written file. getInstance lazily builds one shared controller behind double-checked
 * locking.
 */
package report

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import app.storage.SdkStorage
import logging.AppLogHub
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Creates intermediate files from the content of given uris.
 */
internal class CaptureAssetFileController(
    context: Context,
    private val internalFileStore: SdkStorage,
    private val coroutineContext: CoroutineContext = Dispatchers.IO,
    private val contentResolver: ContentResolver = context.applicationContext.contentResolver
) {

    private val appContext = context.applicationContext

    /**
     * @param target content uri to copy.
     * @return [File] result of copying provided uri or null on an error.
     */
    @SuppressLint("Recycle")
    internal suspend fun persistContent(uuid: UUID, target: Uri): File? {
        // Returns null before the resolver is queried when storage reports no room for the
        // requested amount.
        if (!internalFileStore.hasRoomFor(120)) {
            AppLogHub.logWarning("the device does not have sufficient storage so this content cannot be saved")
            return null
        }

        val mimeType = contentResolver.getType(target)

        // Only two MIME types map to an extension; any other, such as "image/gif" or the null
        // getType gives for an unknown type, is logged and returns null.
        val fileExtension = when (mimeType) {
            "image/jpeg" -> "jpg"
            "image/png" -> "png"
            else -> {
                AppLogHub.logInfo("Unsupported mime type: $mimeType")
                return null
            }
        }

        // Only the copy leaves the caller's context; the checks above run where persistContent was
        // called.
        return withContext(coroutineContext) {
            suspendCancellableCoroutine { continuation ->
                val intermediateFile = createTempFile(uuid, fileExtension)
                    ?: return@suspendCancellableCoroutine continuation.resume(null)

                // If the coroutine is cancelled while waiting, the temp file is removed so no
                // partial copy remains.
                continuation.invokeOnCancellation {
                    AppLogHub.logInfo("canceled a coroutine so the file will be deleted")
                    intermediateFile.deleteRecursively()
                }
                try {
                    val file = contentResolver.openFileDescriptor(target, "r")
                        ?: return@suspendCancellableCoroutine continuation.resume(null)

                    file.use {
                        FileInputStream(it.fileDescriptor).channel.use { sourceChannel ->
                            FileOutputStream(intermediateFile).channel.use { destChannel ->
                                val size = sourceChannel.size()
                                // transferTo may move fewer bytes than asked, so position advances
                                // by each returned count until it reaches size; e.g. size 10000
                                // with a first transfer of 8192 leaves 1808 for the next pass.
                                var position = 0L
                                while (position < size) {
                                    position += sourceChannel.transferTo(position, size, destChannel)
                                }
                            }
                        }
                        // Resumes after both channels are closed, so the returned file holds the
                        // whole copy.
                        continuation.resume(intermediateFile)
                    }
                } catch (error: IOException) {
                    AppLogHub.logException(error, "something went wrong while creating a intermediate file")
                    intermediateFile.deleteRecursively()
                    continuation.resume(null)
                }
            }
        }
    }

    /**
     * Adds a missing leading dot, so "jpg" becomes ".jpg"; the UUID is the name prefix and
     * createTempFile appends random characters.
     */
    private fun createTempFile(uuid: UUID, withExtension: String): File? {
        val extension =
            if (!withExtension.startsWith(".")) ".$withExtension" else withExtension

        return try {
            File.createTempFile(uuid.toString(), extension, internalFileStore.assetsDir)
        } catch (error: IOException) {
            AppLogHub.logError(error, "cannot create a temp file")
            null
        }
    }

    companion object {
        @Volatile
        private var instance: CaptureAssetFileController? = null

        private val lock = Any()

        @Suppress("unused")
        fun getInstance(context: Context): CaptureAssetFileController {
            // The fast path reads the volatile field without locking; storage is obtained outside
            // the lock, so racing first callers may each obtain it but only one controller is
            // stored.
            instance?.let { return it }
            val internalFileStore = SdkStorage.obtain(context)
            synchronized(lock) {
                instance?.let { return it }
                instance = CaptureAssetFileController(context, internalFileStore)
            }
            return instance!!
        }
    }
}
