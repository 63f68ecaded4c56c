/*
 * Builds WorkManager workers from stored worker class names. createWorker strips the shared
 * package prefix and matches the rest exactly: three names get dedicated worker classes, and the
 * others wrap a suspend block in PseudoWorker, a CoroutineWorker that runs the block and logs any
 * error. Names outside the prefix return null, which leaves WorkManager to try its default
 * reflective construction, while unmatched names inside the prefix throw.
 */
package com.zenvevex.worker

import android.content.Context
import android.content.Intent
import androidx.core.app.PendingIntentCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.notification.NotificationContext
import app.notification.NotificationFactory
import logging.AppLogHub
import com.zenvevex.R
import com.zenvevex.activity.MainActivity
import com.zenvevex.handler.AppPackageChangeReflector
import download.DownloadWorkRunner
import work.WorkerCompletion

class WorkManagerWorkerFactory : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        val logger = AppLogHub

        logger.info("createWorker($workerClassName)")

        if (!workerClassName.startsWith("com.zenvevex.worker.")) {
            return null
        }

        // For "com.zenvevex.worker.SyncPackageWorker" this yields "SyncPackageWorker", the key
        // matched below.
        val className = workerClassName.substring("com.zenvevex.worker.".length)

        // Matching is exact and case-sensitive, so a name such as "SyncPackageWorker2" reaches the
        // else branch and its IllegalStateException fails creation of that job.
        return when (className) {
            // removed
            "DownloadApkWorker",
            "PurgeLocalCacheWorker" -> {
                logger.warn("$className has been eliminated and has no fallback")

                // Retired names still get a worker whose block only logs, so a job already queued
                // under either name finishes with success instead of failing to instantiate.
                PseudoWorker(
                    appContext,
                    workerParameters,
                    className,
                ) {
                    logger.info("$className does not have a fallback")
                }
            }

            "UpdateDeviceWorker" -> {
                UpdateDeviceWorker(appContext, workerParameters)
            }

            "SyncPackageWorker" -> {
                SyncPackageWorker(appContext, workerParameters)
            }

            "UpdatePackageStateWorker" -> {
                PseudoWorker(
                    appContext,
                    workerParameters,
                    className,
                ) {
                    // The block captures the factory's context and parameters rather than the
                    // worker's own, so the handler sees the same input data and tags the job was
                    // enqueued with.
                    AppPackageChangeReflector.Worker.run(appContext, workerParameters)
                }
            }

            "ReportProcessWorker" -> {
                ReportProcessWorker(appContext, workerParameters)
            }

            "OfferReportJobWorker" -> {
                PseudoWorker(
                    appContext,
                    workerParameters,
                    className,
                ) {
                    DownloadWorkRunner.run(appContext, workerParameters)
                }
            }

            else -> throw IllegalStateException("please write the initialization manually")
        }
    }

    /**
     * Stands in for a worker class by running the given block; always reports success.
     */
    class PseudoWorker(
        appContext: Context,
        workerParameters: WorkerParameters,
        private val workerName: String,
        private val f: suspend () -> Unit
    ) : CoroutineWorker(appContext, workerParameters) {
        override suspend fun doWork(): Result {
            try {
                f()
            } catch (throwable: Throwable) {
                AppLogHub.error("cannot process $workerName", throwable)
            } finally {
                // isStopped is true only when WorkManager has stopped this work, for example on
                // cancellation or constraint loss; only then is the completion hook called, with a
                // tag such as "PseudoWorker#OfferReportJobWorker".
                if (isStopped) {
                    WorkerCompletion.onCompleted(this@PseudoWorker, "PseudoWorker#$workerName")
                }
            }

            return Result.success()
        }

        /**
         * Supplies the notification used when the work runs in the foreground; its id comes from a
         * NotificationContext keyed by the same per-name tag used for the completion hook.
         */
        override suspend fun getForegroundInfo(): ForegroundInfo {
            val contentIntent = Intent(applicationContext, MainActivity::class.java)
            // Request code 0 with flags 0 and isMutable false yields an immutable PendingIntent
            // that opens MainActivity when the notification is tapped.
            val contentPendingIntent = PendingIntentCompat.getActivity(
                applicationContext,
                0,
                contentIntent,
                0,
                false
            )

            val notification =
                NotificationFactory.createBuilder(applicationContext)
                    .setSmallIcon(R.drawable.ic_notification_logo)
                    .setContentTitle("Syncing app installation")
                    .setContentIntent(contentPendingIntent)
                    .build()

            return ForegroundInfo(
                NotificationContext("PseudoWorker#$workerName", applicationContext).id,
                notification
            )
        }
    }
}
