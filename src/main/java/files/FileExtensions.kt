package files

import java.io.File

/** A directory that can be written to, or, when it is not there yet, one whose parent can be written to. */
fun File.isUsable(): Boolean = if (exists()) isDirectory && canWrite() else parentFile?.canWrite() == true
