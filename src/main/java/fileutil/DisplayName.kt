package fileutil

import java.io.File

/**
 * The name a file is shown by in logs: its name without the directory.
 */
fun File.displayName(): String = name
