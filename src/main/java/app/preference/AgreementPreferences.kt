/*
 * Persists one agree-or-decline decision per suffix, each in its own SharedPreferences file, and
 * keeps one cached instance per suffix. open() returns the cached instance when present, otherwise
 * loads the file on the IO dispatcher under a single-permit semaphore and caches the result.
 * setAgreed stores the current time and clears the touched flag, while setDeclined sets the flag
 * and removes the time. Both clear the writing flag only after their awaited edit finishes;
 * beginWrite is the only place that sets it.
 */
package app.preference

import android.content.Context
import android.content.SharedPreferences
import app.extensions.awaitEdit
import app.extensions.awaitLoaded
import logging.AppLogHub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Stores a local agreement decision.
 * Each suffix gets its own SharedPreferences file.
 */
internal class AgreementPreferences(
    private val suffix: String,
    private val sharedPreferences: SharedPreferences
) {
    companion object {
        private const val PREF_KEY_AGREED_AT = "p.LAA"
        private const val PREF_KEY_TOUCHED = "p.ID"
        /**
         * Default for a missing time; since isAgreed needs a value above zero, both a
         * never-decided and a declined state read as not agreed.
         */
        private const val AGREED_AT_DECLINED = -1L

        private val mutex = Semaphore(1)
        private val instances = ConcurrentHashMap<String, AgreementPreferences>()

        suspend fun open(context: Context, suffix: String): AgreementPreferences {
            // Fast path without taking the permit once the suffix is cached.
            instances[suffix]?.also { return it }

            mutex.withPermit {
                // Checked again under the permit so that two concurrent callers for the same
                // suffix create and cache only one instance.
                if (!instances.containsKey(suffix)) {
                    val preferences = withContext(Dispatchers.IO) {
                        context.getSharedPreferences("agreement-$suffix", Context.MODE_PRIVATE)
                    }
                    val realObject = AgreementPreferences(suffix, preferences.awaitLoaded())
                    instances[suffix] = realObject
                }
            }

            // Non-null here because the block above inserts the entry when absent, and nothing in
            // this class removes entries.
            return instances[suffix]!!
        }
    }

    private var writing: Boolean = false

    val isWriting: Boolean
        get() = writing

    fun beginWrite() {
        writing = true
    }

    fun endWrite() {
        writing = false
    }

    /**
     * Agreeing removes the touched key, and declining removes the time, so at most one of the two
     * keys is left set.
     */
    private fun markAgreed(editor: SharedPreferences.Editor) {
        editor.remove(PREF_KEY_TOUCHED)
        editor.putLong(PREF_KEY_AGREED_AT, System.currentTimeMillis())
    }

    private fun markDeclined(editor: SharedPreferences.Editor) {
        editor.putBoolean(PREF_KEY_TOUCHED, true)
        editor.remove(PREF_KEY_AGREED_AT)
    }

    val agreedAt: Long
        get() = sharedPreferences.getLong(PREF_KEY_AGREED_AT, AGREED_AT_DECLINED)

    val isAgreed: Boolean
        get() = agreedAt > 0

    suspend fun setAgreed() {
        AppLogHub.log("agreed $suffix")
        sharedPreferences.awaitEdit {
            markAgreed(this)
        }
        endWrite()
    }

    suspend fun setDeclined() {
        AppLogHub.log("declined $suffix")
        sharedPreferences.awaitEdit {
            markDeclined(this)
        }
        endWrite()
    }
}
