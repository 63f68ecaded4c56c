/*
 * Maps PackageInstaller uninstall status callbacks to result broadcasts that only this app's
 * package receives. onReceive handles success, abort, pending user action and every other status.
 * Every reported outcome goes through sendUninstallerResult, and sendFailure reads the package
 * name from the incoming intent. Unlike the install receiver, no session id is carried and no
 * session is abandoned.
 */
package com.zenvevex.tv.presentation.pm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.annotation.StringRes
import com.zenvevex.tv.R
import logging.AppLogger

class PackageUninstallerReceiver : BroadcastReceiver() {
    companion object

    /**
     * The package name may be null if the callback lacks that extra. A null messageResId omits the
     * message extra.
     */
    private fun sendFailure(context: Context, intent: Intent, @StringRes messageResId: Int? = null) {
        sendUninstallerResult(
            context,
            intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
            false,
            messageResId
        )
    }

    private fun sendUninstallerResult(
        context: Context,
        packageName: String?,
        success: Boolean,
        @StringRes messageResId: Int? = null
    ) {
        context.sendBroadcast(
            Intent("com.zenvevex.UNINSTALLER_RESULT").apply {
                // Restricting the broadcast to this app's package keeps the uninstall result from
                // reaching other apps.
                setPackage(context.packageName)
                putExtra("e.PN", packageName)
                putExtra("e.R", success)
                if (messageResId != null) {
                    putExtra("e.MRI", messageResId)
                }
            }
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A missing status is treated as a pending user action.
        when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)) {
            PackageInstaller.STATUS_SUCCESS -> sendUninstallerResult(
                context,
                intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
                true
            )

            PackageInstaller.STATUS_FAILURE_ABORTED -> sendFailure(
                context,
                intent,
                messageResId = R.string.feature_main__msg_uninstallation_failed__with_reason_blocked
            )

            // A pending callback carries the system confirmation intent. Starting that intent
            // sends no result broadcast from this receiver.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val extraIntent = intent.getParcelableExtra<Intent?>(Intent.EXTRA_INTENT)

                // Without this flag, an exception is thrown from Context#startActivity.
                extraIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // Without a confirmation intent the uninstall cannot be confirmed, so it is
                // reported as failed with the generic reason.
                if (extraIntent == null) {
                    AppLogger.warn("PackageInstaller: No extra intent found")

                    sendFailure(
                        context,
                        intent,
                        messageResId = R.string.feature_main__msg_uninstallation_failed__with_reason_other,
                    )
                } else {
                    context.startActivity(extraIntent)
                }
            }

            else -> {
                // Any status not matched above, such as the generic failure status, is logged with
                // the platform message and reported with the generic reason.
                val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                AppLogger.warn("Uninstallation result: $msg")
                sendFailure(
                    context,
                    intent,
                    messageResId = R.string.feature_main__msg_uninstallation_failed__with_reason_other
                )
            }
        }
    }
}
