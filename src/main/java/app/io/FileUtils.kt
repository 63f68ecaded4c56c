package app.io

import java.io.File

object FileUtils {
    /** Makes the directory (and its parents) when it is not there yet, and returns it. */
    @JvmStatic
    fun ensureDirectory(dir: File): File = dir.apply { if (!isDirectory) mkdirs() }

    /** The entries of the directory; empty when it is missing or cannot be read. */
    @JvmStatic
    fun listFiles(dir: File): List<File> = dir.listFiles()?.toList() ?: emptyList()
}
