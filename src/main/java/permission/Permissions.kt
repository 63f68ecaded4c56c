package permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat

/** Runs the system request for the permissions of a [Permission] and reads its answer. */
object Permissions {
    @JvmStatic
    fun requestContract(): ActivityResultContract<Permission, Map<String, Boolean>> =
        object : ActivityResultContract<Permission, Map<String, Boolean>>() {
            private val contract = ActivityResultContracts.RequestMultiplePermissions()

            override fun createIntent(context: Context, input: Permission): Intent =
                contract.createIntent(context, input.permissions.toTypedArray())

            override fun getSynchronousResult(context: Context, input: Permission) =
                contract.getSynchronousResult(context, input.permissions.toTypedArray())

            override fun parseResult(resultCode: Int, intent: Intent?) = contract.parseResult(resultCode, intent)
        }

    /** Unknown when the request was cancelled (no answer); a denied permission is "later" while the system may still ask. */
    @JvmStatic
    fun resultOf(activity: Activity, result: Map<String, Boolean>): PermissionResult {
        if (result.isEmpty()) return PermissionResult.Unknown
        val (granted, denied) = result.keys.partition { result[it] == true }
        if (denied.isEmpty()) return PermissionResult.GrantedAll(granted)
        val (later, suppressed) = denied.partition { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        return PermissionResult.DeniedPartially(granted, later, suppressed)
    }
}
