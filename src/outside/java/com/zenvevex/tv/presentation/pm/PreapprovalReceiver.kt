/*
 * Handles the status callback of a PackageInstaller preapproval request and reports the outcome as
 * a boolean broadcast to this app's own package. Success reports true, and a pending user action
 * launches the system confirmation activity. A missing confirmation intent, an intent that cannot
 * be launched, or any other status reports false. Each broadcast carries only the package name and
 * the result flag, with no session id or message resource.
 */
package com.zenvevex.tv.presentation.pm

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.e_2
import logging.AppLogger

class PreapprovalReceiver : BroadcastReceiver() {
    companion object

    /**
     * packageName is non-null because onReceive applies orEmpty to the extra before passing it in.
     */
    private fun sendPreapprovalResult(context: Context, packageName: String, success: Boolean) {
        context.sendBroadcast(
            Intent("com.zenvevex.PREAPPROVAL_RESULT").apply {
                setPackage(context.packageName)
                putExtra("e.PN", packageName)
                putExtra("e.R", success)
            }
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        // orEmpty keeps null out of the non-null parameter of sendPreapprovalResult and out of the
        // log and Sentry texts.
        val pkgName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME).orEmpty()
        // A missing status is treated as a pending user action.
        val status =
            intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)

        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                AppLogger.debug("Preapproval: success")
                sendPreapprovalResult(context, pkgName, true)
            }

            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                AppLogger.debug("Preapproval: pending user action")

                // The typed overload of getParcelableExtra returns null when the extra is missing
                // or is not an Intent.
                val extraIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)

                // Without this flag, an exception is thrown from Context#startActivity.
                extraIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                if (extraIntent == null) {
                    // A missing confirmation intent is reported as an error rather than a warning,
                    // and then the preapproval counts as failed.
                    AppLogger.reportError(IllegalStateException("No extra intent found"))
                    sendPreapprovalResult(context, pkgName, false)
                } else {
                    try {
                        // A successful launch sends no broadcast from this method; only the catch
                        // path reports a result.
                        context.startActivity(extraIntent)
                    } catch (e: ActivityNotFoundException) {
                        // Track this incident and treat this as a failed preapproval
                        AppLogger.warnException(e, "Preapproval: no activity to handle the confirm intent for $pkgName")

                        Sentry.h(
                            e_2().apply {
                                w("preapproval")
                                z("No activity to handle CONFIRM_PRE_APPROVAL intent ($pkgName)")
                                y(SentryLevel.WARNING)
                            }
                        )

                        sendPreapprovalResult(context, pkgName, false)
                    }
                }
            }

            else -> {
                // repr pairs the status message with the package name. For example, message "X"
                // for package p is logged as "Preapproval failed: X (p)", and a null message
                // prints as "null".
                val repr = "$msg ($pkgName)"
                AppLogger.warn("Preapproval failed: $repr")
                sendPreapprovalResult(context, pkgName, false)
            }
        }
    }
}
