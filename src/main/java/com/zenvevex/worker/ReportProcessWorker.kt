/*
 * Drains a persistent report job queue in the background through WorkManager. enqueue schedules
 * one unique request named report-process that needs a network. doWork checks the request's
 * version and attempt count. retryJobs then polls jobs one at a time, builds each job's worker and
 * runs it inline. A job failing with a retriable or offline error goes back to the head of the
 * queue, and doWork asks for a retry while the queue is not empty.
 */
package com.zenvevex.worker

import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.PendingIntentCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import logging.AppLogHub
import app.notification.NotificationFactory
import com.zenvevex.R
import com.zenvevex.activity.MainActivity
import com.zenvevex.worker.workmanager.CustomCoroutineWorker
import errors.RetriableJobException as RetriableException
import errors.WorkerException as OfflineException
import report.ReportJobQueue
import download.worker.WorkVersion
import java.util.concurrent.TimeUnit

class ReportProcessWorker(appContext: Context, workerParameters: WorkerParameters) :
    CustomCoroutineWorker(appContext, workerParameters) {

    companion object {
        @JvmStatic
        internal fun enqueue(context: Context) {
            val workManager = WorkManager.getInstance(context)
            val work = OneTimeWorkRequest.Builder(ReportProcessWorker::class.java).apply {
                val constraints = Constraints.Builder().apply {
                    setRequiredNetworkType(NetworkType.CONNECTED)
                }.build()

                // doWork ends the request at once when WorkVersion.get reports -1.
                val data = WorkVersion.data(1)

                setInputData(data)
                setConstraints(constraints)
                // When the app's expedited quota is used up, the request runs as ordinary work
                // instead of being dropped.
                setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000L, TimeUnit.MILLISECONDS)
            }.build()
            // APPEND_OR_REPLACE chains this request after any pending report-process work, or
            // starts a new chain if that one failed or was cancelled, so drains run one after
            // another.
            workManager.enqueueUniqueWork("report-process", ExistingWorkPolicy.APPEND_OR_REPLACE, work)
        }
    }

    /**
     * The lazy is unsynchronized, so concurrent first access could call getInstance twice.
     */
    private val jobQueue: ReportJobQueue by lazy(LazyThreadSafetyMode.NONE) {
        ReportJobQueue.getInstance(appContext)
    }

    /**
     * Returns true when poll yields null after successes and false otherwise. Example: with the
     * queue [A, B], A succeeds and B throws OfflineException, so B is offered back first and false
     * is returned.
     */
    private suspend fun retryJobs(): Boolean {
        return try {
            // An empty queue returns true without running any worker.
            var job = jobQueue.poll() ?: return true
            var offline = false

            do {
                AppLogHub.root.info("met a job to retry")
                // If createWorker returns null, nothing runs and the job stays removed, because
                // poll already took it.
                val worker = job.createWorker(applicationContext)
                AppLogHub.root.info("execute ${ worker?.let { it::class.java.name } }")

                try {
                    worker?.doWork()
                } catch (e1: RetriableException) {
                    AppLogHub.root.info("a retried job failed due to retriable exception. enqueued its another retry to the 1st in the wait-queue")
                    // poll removed the job, so it goes back at the head to keep its turn.
                    jobQueue.offerFirst(job)
                    return false
                } catch (e2: OfflineException) {
                    offline = true
                    // job still refers to the failed one here, so it can be requeued below.
                    break
                }
            } while (jobQueue.poll().also {
                    // The elvis return exits with true once the queue is empty, so the loop ends
                    // only through the break.
                    job = it ?: return true
                } != null)

            if (offline) {
                AppLogHub.root.info("a retried job failed due to offline network. enqueued its another retry to the 1st in the wait-queue")
                jobQueue.offerFirst(job)
            }

            // This is reached only after the offline break, so the result here is false.
            !offline
        } catch (e: IllegalStateException) {
            // An IllegalStateException from the queue or a worker ends the pass with false.
            AppLogHub.root.error(e, "failed to retry jobs")
            false
        }
    }

    override suspend fun doWork(): Result {
        // runAttemptCount starts at 0, so a request is run at most six times. A stale or exhausted
        // request finishes with success so that WorkManager stops retrying it, and its jobs stay
        // queued.
        if (WorkVersion.get(this) == -1 || runAttemptCount > 5) {
            AppLogHub.root.warn("this work request became invalid. version = ${ WorkVersion.get(this) }, runAttemptCount($runAttemptCount) > 5")
            return Result.success()
        }

        return try {
            val complete = retryJobs()
            if (complete) {
                AppLogHub.root.info("all jobs in wait-queue have been processed")
            } else {
                AppLogHub.root.info("Oops, some of jobs may still exist in job")
            }

            // retry the work while jobs remain in the queue
            if (jobQueue.isEmpty2) {
                Result.success()
            } else {
                // The retry uses the exponential backoff from enqueue: about 10 s, then 20 s, then
                // 40 s.
                Result.retry()
            }
        } finally {
            // onWorkFinished runs whether retryJobs returns or throws.
            onWorkFinished()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val intent = Intent(applicationContext, MainActivity::class.java)
        // Tapping the notification opens MainActivity.
        val pendingIntent = PendingIntentCompat.getActivity(
            /* context = */
            applicationContext,
            /* requestCode = */
            0,
            /* intent = */
            intent,
            /* flags = */
            0,
            /* isMutable = */
            false
        )
        val notification = NotificationFactory.createBuilder(applicationContext)
            .setSmallIcon(R.drawable.ic_service_report)
            .setContentTitle(applicationContext.getString(R.string.notification_report_process_ongoing_title))
            .setContentIntent(pendingIntent)
            .build()

        // Foreground service types exist only from API 29, and below that 0 declares none.
        val foregroundServiceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        } else {
            0
        }
        return ForegroundInfo(
            /* notificationId = */
            notificationId,
            /* notification = */
            notification,
            /* foregroundServiceType = */
            foregroundServiceType
        )
    }
}
