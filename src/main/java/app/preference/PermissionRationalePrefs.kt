package app.preference

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import permission.Permission

/** Which runtime permissions were asked before, and the rationale context stored for a coming request. */
class PermissionRationalePrefs private constructor(private val preferences: SharedPreferences) {
    /** When the permission was first asked for, or null when it never was. */
    fun rationale(permission: String): Long? =
        preferences.getLong(KEY_ASKED + permission, -1L).takeIf { it >= 0 }

    fun record(permission: String) = preferences.edit { putLong(KEY_ASKED + permission, System.currentTimeMillis()) }

    fun rationaleFor(permission: Permission): Long? = rationale(permission.permissions.first())

    fun recordShown(permission: Permission) = permission.permissions.forEach(::record)

    /** Stores the context of a request about to be made, for [consume] to find once it returns. */
    fun permissionRequest(context: Permission) =
        preferences.edit { putLong(KEY_CONTEXT + context.name, System.currentTimeMillis()) }

    /** Removes the context stored for this request and returns when it was stored, or null when there was none. */
    fun consume(context: Permission): Long? =
        preferences.getLong(KEY_CONTEXT + context.name, -1L).takeIf { it >= 0 }
            ?.also { preferences.edit { remove(KEY_CONTEXT + context.name) } }

    companion object {
        private const val KEY_ASKED = "asked."
        private const val KEY_CONTEXT = "context."

        @JvmStatic
        fun get(context: Context) =
            PermissionRationalePrefs(context.getSharedPreferences("permission_rationale", Context.MODE_PRIVATE))
    }
}
