/*
 * Relays the outcome of a PackageInstaller preapproval request as an in-app
 * ACTION_PREAPPROVAL_RESULT broadcast holding the target package name and a success flag. Success
 * and any failure status are forwarded at once. A pending user action launches the system prompt
 * and forwards nothing, leaving the final outcome to a later broadcast.
 */
package com.zenvevex.presentation.pm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import logging.AppLogHub

class PreapprovalReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val failureMessage: String? = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        // orEmpty keeps target non-null, as broadcastPreapprovalResult takes a non-null String.
        val target = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME).orEmpty()
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)

        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                AppLogHub.logNode.debug("Preapproval: success")
                broadcastPreapprovalResult(context, target, true)
                return
            }

            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                AppLogHub.logNode.debug("Preapproval: pending user action")

                // Uses the typed getParcelableExtra overload, which exists only from API 33,
                // unlike the deprecated call in the other receivers.
                val extraIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.apply {
                    // Executing the Intent through an Intent sender might require the Activity to set a flag with a startActivity from a context that is not an Activity
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (extraIntent == null) {
                    // A missing prompt intent is reported as an exception and the preapproval as
                    // failed, so listeners that are waiting still get an answer.
                    AppLogHub.logNode.reportException(IllegalStateException("No extra intent found"))
                    broadcastPreapprovalResult(context, target, false)
                    return
                }

                // No return is needed because this branch is the last step of onReceive; it sends
                // no result broadcast.
                context.startActivity(extraIntent)
            }

            else -> {
                AppLogHub.logNode.error("Preapproval failed: $failureMessage ($target)")
                broadcastPreapprovalResult(context, target, false)
                return
            }
        }
    }

    /**
     * No message resource is sent; failure details are only logged in onReceive.
     */
    private fun broadcastPreapprovalResult(context: Context, target: String, result: Boolean) {
        val intent = Intent(ACTION_PREAPPROVAL_RESULT).apply {
            setPackage(context.packageName) // avoid leaking the event outside of this packages
            putExtra(EXTRA_PACKAGE_NAME, target)
            putExtra(EXTRA_RESULT, result)
        }

        context.sendBroadcast(intent)
    }

    companion object {
        const val ACTION_PREAPPROVAL_RESULT = "com.zenvevex.PREAPPROVAL_RESULT"
        const val EXTRA_PACKAGE_NAME = "e.PN"
        const val EXTRA_RESULT = "e.R"
    }
}
