/*
 * Turns PackageInstaller install status callbacks into result broadcasts that only this app's own
 * package receives. onReceive reads the status extra and does one of three things: it launches the
 * system confirmation activity, it reports success, or it maps a failure status to a reason string
 * resource. Every reported outcome goes through sendInstallerResult, and sendFailure fills in the
 * package name and session id from the incoming intent. A pending-user-action callback is dropped
 * while PreapprovalState.isRequested is set. For statuses not matched explicitly, the session is
 * abandoned before the failure is reported.
 */
package com.zenvevex.tv.presentation.pm

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.annotation.StringRes
import com.zenvevex.tv.R
import installer.PreapprovalState
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.e_2
import logging.AppLogger

class PackageInstallerReceiver : BroadcastReceiver() {
    companion object

    /**
     * Reports a failed install. The package name and session id come from the incoming intent's
     * PackageInstaller extras, and the session id is -1 when that extra is absent. A null
     * messageResId leaves the message extra out of the broadcast.
     */
    private fun sendFailure(context: Context, intent: Intent, @StringRes messageResId: Int? = null) {
        sendInstallerResult(
            context,
            intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
            intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1),
            false,
            messageResId
        )
    }

    private fun sendInstallerResult(
        context: Context,
        packageName: String?,
        sessionId: Int,
        success: Boolean,
        @StringRes messageResId: Int? = null
    ) {
        context.sendBroadcast(
            Intent("com.zenvevex.INSTALLER_RESULT").apply {
                // Setting the package makes this an explicit broadcast that only components in
                // this app's own package receive.
                setPackage(context.packageName)
                putExtra("e.PN", packageName)
                putExtra("e.SI", sessionId)
                putExtra("e.R", success)
                // The message extra is written only when a resource id is given, so a success
                // broadcast never carries one.
                if (messageResId != null) {
                    putExtra("e.MRI", messageResId)
                }
            }
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A missing status is treated as a pending user action.
        val status =
            intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)

        // Example: STATUS_FAILURE_STORAGE with session id 7 yields a broadcast with success false,
        // session 7 and the storage reason string. STATUS_SUCCESS yields success true and no
        // message extra.
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // While a preapproval is marked as requested, this callback is ignored: no
                // confirmation activity is started and no result broadcast is sent.
                if (PreapprovalState.isRequested) {
                    AppLogger.debug("PackageInstaller: ignore intent because preapproval was requested.")
                    return
                }

                val extraIntent = intent.getParcelableExtra<Intent?>(Intent.EXTRA_INTENT)

                // Without this flag, an exception is thrown from Context#startActivity.
                extraIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // Without a confirmation intent the user cannot be asked, so the install is
                // reported as failed with the generic other reason.
                if (extraIntent == null) {
                    AppLogger.warn("PackageInstaller: No extra intent found")

                    sendFailure(
                        context,
                        intent,
                        messageResId = R.string.feature_main__msg_installation_failed__with_reason_other,
                    )
                } else {
                    try {
                        // A successful launch sends no result broadcast from this call; only the
                        // catch path below reports anything.
                        context.startActivity(extraIntent)
                    } catch (e: ActivityNotFoundException) {
                        // Track this incident and treat this as a failed installation
                        AppLogger.warnException(e, "PackageInstaller: no activity to handle the confirm install intent")

                        Sentry.h(
                            e_2().apply {
                                w("package-installer")
                                z("No activity to handle CONFIRM_INSTALL intent")
                                y(SentryLevel.WARNING)
                            }
                        )

                        sendFailure(
                            context,
                            intent,
                            messageResId = R.string.feature_main__msg_installation_failed__with_reason_other,
                        )
                    }
                }
            }

            PackageInstaller.STATUS_SUCCESS -> {
                AppLogger.debug("PackageInstaller: Installation succeeded!")
                sendInstallerResult(
                    context,
                    intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
                    intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1),
                    true
                )
            }

            PackageInstaller.STATUS_FAILURE_ABORTED -> sendFailure(
                context,
                intent,
                messageResId = R.string.feature_main__msg_installation_failed__with_reason_aborted
            )

            PackageInstaller.STATUS_FAILURE_BLOCKED -> sendFailure(
                context,
                intent,
                messageResId = R.string.feature_main__msg_installation_failed__with_reason_blocked
            )

            PackageInstaller.STATUS_FAILURE_CONFLICT -> sendFailure(
                context,
                intent,
                messageResId = R.string.feature_main__msg_installation_failed__with_reason_conflict
            )

            PackageInstaller.STATUS_FAILURE_STORAGE -> sendFailure(
                context,
                intent,
                messageResId = R.string.feature_main__msg_installation_failed__with_reason_storage
            )

            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> sendFailure(
                context,
                intent,
                messageResId = R.string.feature_main__msg_installation_failed__with_reason_incompatible
            )

            PackageInstaller.STATUS_FAILURE_INVALID -> sendFailure(
                context,
                intent,
                messageResId = R.string.feature_main__msg_installation_failed__with_reason_invalid
            )

            PackageInstaller.STATUS_FAILURE_TIMEOUT -> sendFailure(
                context,
                intent,
                messageResId = R.string.feature_main__msg_installation_failed__with_reason_timeout
            )

            else -> {
                // Covers every status not matched above, including the generic failure status. The
                // platform's status message is logged because no specific reason string applies.
                val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                AppLogger.warn("Installation result: $msg")
                // Unlike sendFailure, a missing session id defaults to 0 here. Only positive ids
                // are acted on, so an absent id, 0 or -1 skips the abandon step entirely.
                val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, 0)
                if (sessionId > 0) {
                    try {
                        val sessionInfo =
                            context.packageManager.packageInstaller.getSessionInfo(sessionId)
                        // The session is abandoned only if a lookup still finds it; getSessionInfo
                        // returns null for an unknown id.
                        if (sessionInfo != null) {
                            context.packageManager.packageInstaller.abandonSession(sessionId)
                        }
                    } catch (e: RuntimeException) {
                        // Any RuntimeException from the lookup or the abandon is logged and
                        // swallowed, so the failure broadcast below is still sent.
                        AppLogger.error(e, "Attempt to abandon the session $sessionId caused an exception: ${e.message}")
                    }
                }

                // The broadcast goes out after the abandon attempt, whether or not that attempt
                // succeeded.
                sendFailure(
                    context,
                    intent,
                    messageResId = R.string.feature_main__msg_installation_failed__with_reason_other
                )
            }
        }
    }
}
