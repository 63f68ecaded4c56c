package app.extensions

import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Waits off the main thread until the file is read (any read blocks until then) and returns the same preferences. */
suspend fun SharedPreferences.awaitLoaded(): SharedPreferences = withContext(Dispatchers.IO) { all; this@awaitLoaded }

/** Edits and commits on the IO dispatcher, so the change is on disk when this returns. */
suspend fun SharedPreferences.awaitEdit(block: SharedPreferences.Editor.() -> Unit): Boolean =
    withContext(Dispatchers.IO) { edit().apply(block).commit() }
