/*
 * Turns PackageInstaller uninstall status broadcasts into an in-app ACTION_UNINSTALLER_RESULT
 * broadcast with the package name, a success flag and, on failure, a message resource. A pending
 * user action starts the system confirmation activity and forwards nothing. STATUS_FAILURE_ABORTED
 * gets its own message, and every other status is logged and reported with the generic uninstall
 * failure message.
 */
package com.zenvevex.presentation.pm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.annotation.StringRes
import com.zenvevex.R
import logging.AppLogHub

class PackageUninstallerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)

        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                broadcastUninstallerResult(
                    context,
                    intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
                    true
                )
                return
            }

            // Unlike the install receiver, no preapproval check is made here, so confirmation is
            // launched whenever the system asks for it.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION")
                val extraIntent: Intent? = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.apply {
                    // Executing the Intent through an Intent sender might require the Activity to set a flag with a startActivity from a context that is not an Activity
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                // Without the confirmation activity the uninstall cannot continue, so it is
                // reported as failed with the generic message.
                if (extraIntent == null) {
                    AppLogHub.logNode.error("PackageInstaller: No extra intent found")
                    forwardUninstallResult(context, intent, R.string.package_uninstall_failure)
                    return
                }

                context.startActivity(extraIntent)
                return
            }

            PackageInstaller.STATUS_FAILURE_ABORTED -> {
                forwardUninstallResult(context, intent, R.string.package_uninstall_failure_conflict)
                return
            }

            else -> {
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                AppLogHub.logNode.error("Uninstallation result: $message")
                forwardUninstallResult(context, intent, R.string.package_uninstall_failure)
                return
            }
        }
    }

    private fun forwardUninstallResult(context: Context, intent: Intent, @StringRes messageResource: Int?) {
        broadcastUninstallerResult(
            context,
            intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
            false,
            messageResource
        )
    }

    /**
     * Carries no session id, unlike the install result broadcast.
     */
    private fun broadcastUninstallerResult(
        context: Context,
        packageNameToUninstall: String?,
        result: Boolean,
        @StringRes messageResource: Int? = null
    ) {
        val intent = Intent(ACTION_UNINSTALLER_RESULT).apply {
            setPackage(context.packageName) // avoid leaking the event outside of this packages
            putExtra(EXTRA_PACKAGE_NAME, packageNameToUninstall)
            putExtra(EXTRA_RESULT, result)

            // Only failures pass a message resource; success broadcasts leave the extra out.
            messageResource?.let { putExtra(EXTRA_MESSAGE_RESOURCE, it) }
        }

        context.sendBroadcast(intent)
    }

    companion object {
        /**
         * The extra keys share their string values with the install receiver's, but the action
         * differs, so listeners tell the two results apart by action.
         */
        const val ACTION_UNINSTALLER_RESULT = "com.zenvevex.UNINSTALLER_RESULT"
        const val EXTRA_PACKAGE_NAME = "e.PN"
        const val EXTRA_RESULT = "e.R"
        const val EXTRA_MESSAGE_RESOURCE = "e.MRI"
    }
}
