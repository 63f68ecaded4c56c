/*
 * Stores the one legacy user and its API token in shared preferences, with the user encoded
 * through MapJsonEncoder. Its lifecycle is a ResumableLifecycleOwner that starts in INITIALIZED
 * and is driven by resumeAsync, stopAsync and destroyAsync.
 */
package app.account

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import app.extensions.ZenveVexExtensionsKt.getCommonSharedPreferences
import app.lifecycle.ResumableLifecycleOwner
import app.lifecycle.ResumableOwner
import app.terms.MapJsonEncoder
import com.zenvevex.api.entity.User

class LegacyAccountStore(context: Context) : UserSession, ResumableOwner {
    private val lifecycleOwner: ResumableLifecycleOwner =
        ResumableLifecycleOwner(initialState = Lifecycle.State.INITIALIZED)

    override val id: String = "<legacy>"

    override val lifecycle: Lifecycle
        get() = lifecycleOwner.lifecycle

    private val preferences: SharedPreferences = getCommonSharedPreferences(context)

    /**
     * Requires both values to be non-null and non-empty, the same check AccountManager's init uses
     * before reusing this store.
     */
    fun hasStoredCredentials(): Boolean = !preferences.getString(KEY_USER, null).isNullOrEmpty() && !preferences.getString(KEY_TOKEN, null).isNullOrEmpty()

    /**
     * Decoded on every read; throws IllegalArgumentException when no user is stored, e.g. after
     * clearCredentials.
     */
    override val user: User
        get() = preferences.getString(KEY_USER, null)
            ?.let { MapJsonEncoder.decode<User>(it) }
            ?: throw IllegalArgumentException("a user in prefs seems to be null expectedly")

    /**
     * Throws only when the key is absent; an empty stored token is returned as is.
     */
    override val apiToken: String
        get() = preferences.getString(KEY_TOKEN, null)
            ?: throw IllegalArgumentException("an api token in prefs seems to be null expectedly")

    override fun saveCredentials(user: User, token: String) {
        with(preferences.edit()) {
            putString(KEY_USER, MapJsonEncoder.encode(user))
            putString(KEY_TOKEN, token)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the user getter sees the new values immediately.
            apply()
        }
    }

    /**
     * Both keys are removed in one edit, so hasStoredCredentials returns false afterwards.
     */
    override fun clearCredentials() {
        with(preferences.edit()) {
            remove(KEY_TOKEN)
            remove(KEY_USER)
            apply()
        }
    }

    override fun resumeAsync() = lifecycleOwner.resumeAsync()

    override fun stopAsync() = lifecycleOwner.stopAsync()

    override fun destroyAsync() = lifecycleOwner.destroyAsync()

    companion object {
        private const val KEY_USER = "currentUser"
        private const val KEY_TOKEN = "apiToken"
    }
}
