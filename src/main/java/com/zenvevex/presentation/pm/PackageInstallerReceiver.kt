/*
 * Turns status broadcasts from the platform PackageInstaller into one in-app
 * ACTION_INSTALLER_RESULT broadcast carrying the package name, session id, a success flag and, on
 * failure, a string resource that describes why. Success is forwarded at once. A pending user
 * action starts the system confirmation activity instead of forwarding anything, unless the
 * uninstaller launcher reports the new flow; in that case the broadcast is dropped. Each known
 * failure status swaps in its own message, any other status is logged and its session abandoned
 * when possible, and these failure paths end in forwardInstallResult.
 */
package com.zenvevex.presentation.pm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.annotation.StringRes
import com.zenvevex.R
import logging.AppLogHub

class PackageInstallerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
        @StringRes
        var errorMessageResource: Int? = R.string.package_install_failure

        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                AppLogHub.logNode.debug("PackageInstaller: Installation succeeded!")

                broadcastInstallerResult(
                    context,
                    intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
                    intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1),
                    true
                )
                return
            }

            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // When this returns, no result broadcast is sent for this status.
                if (UninstallerLauncher.instance.supportsNewUninstaller) {
                    // Pending user action does not occur if preapproval is enabled. So, we should ignore this broadcast intent.
                    AppLogHub.logNode.debug("PackageInstaller: ignore intent because preapproval is enabled.")
                    return
                }

                @Suppress("DEPRECATION")
                val extraIntent: Intent? = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.apply {
                    // Executing the Intent through an Intent sender might require the Activity to set a flag with a startActivity from a context that is not an Activity
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                // With no confirmation activity to show, the install cannot go on, so it is
                // reported as a failure with the generic message.
                if (extraIntent == null) {
                    AppLogHub.logNode.error("PackageInstaller: No extra intent found")
                    forwardInstallResult(context, intent, errorMessageResource)
                    return
                }

                // Nothing is forwarded here; the session reports its final status in a later
                // broadcast to this receiver.
                context.startActivity(extraIntent)
                return
            }

            // The known failure branches only pick a message and fall through to the forward call
            // at the end of onReceive.
            PackageInstaller.STATUS_FAILURE_ABORTED -> {
                errorMessageResource = R.string.package_install_failure_aborted
            }

            PackageInstaller.STATUS_FAILURE_INVALID -> {
                errorMessageResource = R.string.package_install_failure_invalid
            }

            PackageInstaller.STATUS_FAILURE_STORAGE -> {
                errorMessageResource = R.string.package_install_failure_storage
            }

            PackageInstaller.STATUS_FAILURE_CONFLICT -> {
                errorMessageResource = R.string.package_install_failure_conflict
            }

            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> {
                errorMessageResource = R.string.package_install_failure_incompatible
            }

            PackageInstaller.STATUS_FAILURE_BLOCKED -> {
                errorMessageResource = R.string.package_install_failure_blocked
            }

            PackageInstaller.STATUS_FAILURE_TIMEOUT -> {
                errorMessageResource = R.string.package_install_failure_timeout
            }

            else -> {
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                AppLogHub.logNode.error("Installation result: $message")

                // Defaults to 0 rather than -1, so a missing id, like any non-positive one, skips
                // the abandon attempt.
                val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, 0)

                if (sessionId > 0) {
                    // The session may already be gone; getSessionInfo then returns null and
                    // nothing is abandoned.
                    try {
                        val installer = context.packageManager.packageInstaller

                        // abandon the failed session if it still exists
                        if (installer.getSessionInfo(sessionId) != null) {
                            installer.abandonSession(sessionId)
                        }
                    } catch (e: RuntimeException) {
                        AppLogHub.logNode.error(
                            "Attempt to abandon the session $sessionId caused an exception: ${e.message}",
                            e
                        )
                    }
                }
            }
        }

        // Reached by every failure branch that did not return early, carrying the message chosen
        // above.
        forwardInstallResult(context, intent, errorMessageResource)
    }

    private fun forwardInstallResult(context: Context, intent: Intent, @StringRes messageResource: Int?) {
        broadcastInstallerResult(
            context,
            intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
            intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1),
            false,
            messageResource
        )
    }

    private fun broadcastInstallerResult(
        context: Context,
        packageNameToInstall: String?,
        sessionId: Int,
        result: Boolean,
        @StringRes messageResource: Int? = null
    ) {
        val forwardIntent = Intent(ACTION_INSTALLER_RESULT).apply {
            setPackage(context.packageName) // avoid leaking the event outside of this packages
            putExtra(EXTRA_PACKAGE_NAME, packageNameToInstall)
            putExtra(EXTRA_SESSION_ID, sessionId)
            putExtra(EXTRA_RESULT, result)

            // Success broadcasts carry no message extra, so a listener must treat its absence as
            // having no message.
            messageResource?.let {
                putExtra(EXTRA_MESSAGE_RESOURCE, it)
            }
        }

        context.sendBroadcast(forwardIntent)
    }

    companion object {
        /**
         * Action and extra keys of the forwarded broadcast; listeners inside the app have to read
         * it with these same constants.
         */
        const val ACTION_INSTALLER_RESULT = "com.zenvevex.INSTALLER_RESULT"
        const val EXTRA_PACKAGE_NAME = "e.PN"
        const val EXTRA_SESSION_ID = "e.SI"
        const val EXTRA_RESULT = "e.R"
        const val EXTRA_MESSAGE_RESOURCE = "e.MRI"
    }
}
