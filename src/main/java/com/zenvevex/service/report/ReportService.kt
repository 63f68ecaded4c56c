/*
 * Cancels a scheduled retry of ReportService. cancelRetry rebuilds the PendingIntent that points
 * at this service with the RETRY action and hands it to AlarmManager.cancel. That call drops any
 * alarm whose intent matches by Intent.filterEquals.
 */
package com.zenvevex.service.report

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.Keep
import androidx.core.app.PendingIntentCompat
import androidx.core.content.ContextCompat

@Keep
class ReportService : IntentService("ReportService") {
    override fun onHandleIntent(intent: Intent?) {
    }

    companion object {
        fun cancelRetry(context: Context) {
            val intent = Intent(context, ReportService::class.java)
            // The action and the component are part of the filterEquals match, so this string must
            // equal the one the alarm was set with or nothing is cancelled.
            intent.action = "com.zenvevex.service.report.ReportService.RETRY"

            // From API 26 the intent starts the service as a foreground service, and below that as
            // a plain service. Both branches use request code 0 and immutable one-shot flags, so
            // the rebuilt intent matches one created the same way.
            val pendingIntent: PendingIntent = (if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                } else {
                    false
                }
            ) {
                PendingIntentCompat.getForegroundService(
                    /* context = */
                    context,
                    /* requestCode = */
                    0,
                    /* intent = */
                    intent,
                    /* flags = */
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT,
                    /* isMutable = */
                    false
                )
            } else {
                // requireNotNull turns a null result from the compat helper into an
                // IllegalArgumentException.
                requireNotNull(
                    PendingIntentCompat.getService(
                        /* context = */
                        context,
                        /* requestCode = */
                        0,
                        /* intent = */
                        intent,
                        /* flags = */
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT,
                        /* isMutable = */
                        false
                    )
                )
            })!!

            val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java)
            // If getSystemService yields null, the cancel is skipped without error.
            alarmManager?.cancel(pendingIntent)
        }
    }
}
