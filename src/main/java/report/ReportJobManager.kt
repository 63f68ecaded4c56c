/*
 * Runs report jobs for the process and routes each one by the state of the persistent queue. When
 * that queue is empty the job's worker runs at once, and otherwise the job joins the queue and a
 * background worker is scheduled. The crash, custom-log and logcat entry points first persist
 * their payload through the file controller. That step runs through the app package's
 * ActionMarshaller under the job's key; the entry point then builds a job and passes it to the
 * same offer path. All of this runs in one supervisor scope on the injected dispatcher.
 */
package report

import android.annotation.SuppressLint
import android.content.Context
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.model.Reporter
import com.zenvevex.service.report.ReportJob
import com.zenvevex.worker.ReportProcessWorker
import errors.WorkerException as NetworkJobException
import errors.RetriableJobException
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import logging.AppLogHub
import threading.NamedExecutors

/**
 * A singleton to run [ReportJob] per process.
 *
 * If a new job is enqueued and the wait queue does not have any job, ReportJobManager runs the job immediately.
 */
class ReportJobManager internal constructor(
        private val context: Context,
        private val dispatcher: CoroutineDispatcher = NamedExecutors.create("report-job-manager").asCoroutineDispatcher(),
        private val reportJobDatabase: ReportJobQueue = ReportJobQueue.getInstance(context),
        private val reportFileController: ReportFileController = ReportFileController.getInstance(context)) {
    companion object {
        /**
         * Returns the singleton instance per process
         */
        @JvmStatic
        fun getInstance(context: Context): ReportJobManager {
            // The check outside the lock skips locking once an instance exists, and the second
            // check inside it keeps two racing threads from both constructing one; the Context
            // from the first call is the one kept.
            return INSTANCE ?: synchronized(SYNC) {
                INSTANCE ?: ReportJobManager(context).also {
                    INSTANCE = it
                }
            }
        }

        /**
         * A static field that holds an object with a Context is flagged by lint, so the warning is
         * suppressed here.
         */
        @SuppressLint("StaticFieldLeak")
        private var INSTANCE: ReportJobManager? = null

        private val SYNC = Any()
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later enqueue calls
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * Holds one marshaller per package, created on first use and never removed; every access locks
     * the map because HashMap is not thread-safe.
     */
    private val pendingJobs = hashMapOf<AppPackage, ActionMarshaller<UUID>>()

    fun enqueue(job: ReportJob) = scope.launch {
        offerJob(job)
    }

    private suspend fun offerJob(job: ReportJob) {
        AppLogHub.debug("found a new job enqueued")
        AppLogHub.debug("our wait-queue has at least one job so we let this new job stand in line")

        // When older jobs are waiting, the new job goes behind them and the worker is scheduled,
        // so it does not run ahead of them.
        if (!reportJobDatabase.isEmpty2) {
            reportJobDatabase.offer(job)
            ReportProcessWorker.enqueue(context)
            return
        }

        try {
            // A null worker means nothing runs and nothing is queued; only the two exception types
            // caught below lead to queueing the job for a retry.
            job.createWorker(context)?.doWork()
        } catch (e: RetriableJobException) {
            AppLogHub.debug("failed to process the job immediately due to retriable exception.")

            reportJobDatabase.offer(job)

            ReportProcessWorker.enqueue(context)
        } catch (e: NetworkJobException) {
            AppLogHub.debug("failed to process the job immediately due to network trouble.")

            reportJobDatabase.offer(job)

            ReportProcessWorker.enqueue(context)
        }
    }

    fun enqueueCrashLog(
            apk: AppPackage,
            summary: String,
            stackTraces: String,
            logCatLines: List<String>,
            idempotencyKey: UUID,
            uploadDestinationUrl: String?
    ) = synchronized(pendingJobs) { pendingJobs.getOrPut(apk) { ActionMarshaller() } }.let { pendingJob ->
        scope.launch {
            val (logCat, customLog) = pendingJob.withMarshaled(idempotencyKey) {
                // Logcat is only persisted when lines were given, and its result becomes the job's
                // logcat flag; a logcat failure alone does not stop the report.
                val logCat = logCatLines.isNotEmpty() && reportFileController.persistLogcat(idempotencyKey, 0, logCatLines, forceSave = true)
                val customLog = reportFileController.persistCustomLog(idempotencyKey, stackTraces, forceSave = true)
                logCat to customLog
            }

            // Without the persisted custom log no job is created, and the crash report is dropped
            // after logging.
            if (!customLog) {
                AppLogHub.error("Failed to persist the custom log of crash")
                return@launch
            }

            val crashCustomLogReportJob = Reporter.createApplicationReportJob(
                    apk,
                    "crash",
                    summary,
                    logCat,
                    uploadDestinationUrl,
                    idempotencyKey
            )

            offerJob(crashCustomLogReportJob)
        }
    }

    fun enqueueCustomLog(apk: AppPackage, type: String, content: String, idempotencyKey: UUID, detailIsLong: Boolean) = synchronized(pendingJobs) { pendingJobs.getOrPut(apk) { ActionMarshaller() } }.let { pendingJob ->
        scope.launch {
            val success = pendingJob.withMarshaled(idempotencyKey) {
                reportFileController.persistCustomLog(idempotencyKey, content, forceSave = false)
            }

            if (!success) {
                AppLogHub.error("Failed to persist the custom log of $type")
                return@launch
            }

            val customLogReportJob = Reporter.createApplicationReportJob(
                    apk,
                    type,
                    if (detailIsLong) {
                        // This takes the first line, capped at 80 characters; "Timeout\nat x"
                        // gives "Timeout", and text with no newline is just truncated.
                        content.substringBefore("\n").take(80)
                    } else {
                        content
                    },
                    false,
                    null,
                    idempotencyKey
            )

            offerJob(customLogReportJob)
        }
    }

    fun enqueueLogcat(apk: AppPackage, content: String, bundleId: UUID, uuid: UUID?) = synchronized(pendingJobs) { pendingJobs.getOrPut(apk) { ActionMarshaller() } }.let { pendingJob ->
        scope.launch {
            val success = pendingJob.withMarshaled(bundleId) {
                // The single content string is stored as a one-element list under index 0.
                reportFileController.persistLogcat(bundleId, 0, arrayListOf(content), forceSave = false)
            }

            if (!success) {
                AppLogHub.error("Failed to persist the logcat bundle($bundleId)")
                return@launch
            }

            // requireNotNull throws if the package has no name, and by that point the logcat
            // bundle has already been persisted.
            val logCatReportJob = Reporter.createLogCatCaptureJob(
                    apk.appOwner.name,
                    requireNotNull(apk.packageName),
                    apk.distributionId,
                    bundleId,
                    uuid
            )

            offerJob(logCatReportJob)
        }
    }
}
