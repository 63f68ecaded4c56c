/*
 * Keeps a single install referrer string in the common shared preferences. saveReferrer overwrites
 * any earlier value, and consumeReferrer hands it out once, so a second call returns null until
 * the next save.
 */
package app.preference

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.extensions.ZenveVexExtensionsKt.getCommonSharedPreferences

class InstallReferrerStore internal constructor(
    private val preferences: SharedPreferences
) {

    constructor(context: Context) : this(
        getCommonSharedPreferences(context)
    )

    companion object {
        private const val PREF_KEY_INSTALL_REFERRER = "p.PIR"
    }

    // returns the stored referrer once and removes it
    fun consumeReferrer(): String? {
        // When nothing is stored, this returns null without touching the file.
        val referrer = preferences.getString(PREF_KEY_INSTALL_REFERRER, null) ?: return null
        // The removal is applied asynchronously, but the value was already read above.
        preferences.edit {
            remove(PREF_KEY_INSTALL_REFERRER)
        }
        return referrer
    }

    fun saveReferrer(referrer: String) {
        preferences.edit {
            putString(PREF_KEY_INSTALL_REFERRER, referrer)
        }
    }
}
