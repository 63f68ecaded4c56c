package permission

import app.extensions.ContextExtensionsKt
import app.preference.PermissionRationalePrefs

import android.Manifest
import android.app.Activity
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Represents the current launch decision for a requested permission.
 *
 * The state captures whether the permission is already granted, requires an explanation first,
 * or has been denied.
 */
sealed class PermissionDecision {
    /**
     * @param hadConsumedRationaleContext The flag to indicate a stored rationale context was consumed.
     *
     * @see PermissionRationalePrefs.consume
     */
    data class Granted(
        val permission: String,
        val hadConsumedRationaleContext: Boolean = false,
        val hadRequestedPermission: Boolean = false
    ) : PermissionDecision()

    data class NeedsRationale(val permission: String) : PermissionDecision()

    /**
     * @param permission The permission that was evaluated.
     */
    data class Denied(val permission: String, val hadConsumedRationaleContext: Boolean):
            PermissionDecision() {
        /**
         * Always true for every Denied.
         */
        val isRequested: Boolean = true
    }

    /**
     * Returns `true` for [NeedsRationale], or for [Denied] when no rationale context was consumed.
     */
    fun canAskAgain(): Boolean {
        // A Denied whose rationale context was consumed returns false.
        return this is NeedsRationale
                || (this as? Denied)?.hadConsumedRationaleContext == false
    }

    companion object {
        /**
         * Decides for the single permission of [rationaleContext].
         *
         * Records the permission in the store if it has no rationale yet, consumes the stored
         * context, and returns the decision.
         */
        @JvmStatic
        fun of(activity: Activity, rationaleContext: Permission): PermissionDecision {
            // Any other count throws IllegalStateException.
            check(rationaleContext.permissions.size == 1) {
                "Multiple permissions are not supported yet"
            }
            val permission = rationaleContext.permissions.first()
            // Before M, permissions are granted at install. This returns before the prefs are read
            // or changed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return Granted(permission)
            }

            val granted = ContextExtensionsKt.hasPermission(activity, permission)
            val prefs = PermissionRationalePrefs.get(activity)
            // Read before record, so the first call for a permission reports
            // hadRequestedPermission false, and later calls report true.
            val rationale = prefs.rationale(permission)
            if(rationale == null) {
                prefs.record(permission)
            }
            val hadRequestedPermission = rationale != null
            // Consumed on every path past M, including Granted and the notification branch.
            val hadConsumedRationaleContext =
                prefs.consume(rationaleContext) != null
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, the
            // app-level notification setting decides.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && permission == Manifest.permission.POST_NOTIFICATIONS
            ) {
                if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    return Granted(permission)
                } else {
                    return Denied(permission, hadConsumedRationaleContext)
                }
            }
            return if (granted) {
                Granted(
                    permission,
                    hadConsumedRationaleContext,
                    hadRequestedPermission
                )
            } else if(hadRequestedPermission && !ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    permission
                )
            ) {
                Denied(permission, hadConsumedRationaleContext)
            } else {
                NeedsRationale(permission)
            }
        }
    }
}
