package appinfo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object AppInfoLauncher {
    /** Opens the system's app-info screen of [packageName]. */
    @JvmStatic
    fun open(context: Context, packageName: String) {
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }
}
