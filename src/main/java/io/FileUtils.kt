package io

import java.io.File

object FileUtils {
    /** Makes [dir] a directory if it is not one yet; false when that fails. */
    @JvmStatic
    fun ensureDirectory(dir: File): Boolean = dir.isDirectory || dir.mkdirs()

    @JvmStatic
    fun exists(file: File?): Boolean = file != null && file.exists()
}
