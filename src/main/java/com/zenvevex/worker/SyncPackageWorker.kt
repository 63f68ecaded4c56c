/*
 * Fetches the apps and distributions the server says this device can reach, stores them locally,
 * prunes local entries no longer listed, then checks each listed package against the package
 * manager to queue install, update or uninstall lifecycle reports. doWork drives the whole run:
 * saves first, then the stale-entry pruning, then one syncPackage call per listed app, then a
 * broadcast saying whether any installed package other than com.zenvevex declares DeviceCapture.
 * enqueue schedules it as the unique work "sync-package", appending to or replacing earlier work.
 * getForegroundInfo supplies the notification shown when the work runs in the foreground.
 */
package com.zenvevex.worker

import android.content.Context
import android.content.Intent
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
import http.auth.RequestContext
import app.broadcast.SyncBroadcasts
import com.zenvevex.R
import com.zenvevex.activity.MainActivity
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.v1.SdkFeature
import com.zenvevex.worker.workmanager.CustomCoroutineWorker
import identity.BinaryListArgs
import identity.DistributionKey
import identity.PackageEntryKey
import logging.AppLogHub
import app.core.ApiResult
import app.notification.NotificationFactory
import app.terms.AppListApi
import app.terms.ServiceRegistry
import report.LifecycleReporter
import retrofit2.awaitResponse
import app.model.AppPackageStore
import app.model.findSequenceOfInstalled
import kotlinx.coroutines.flow.any
import download.worker.WorkVersion
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException

class SyncPackageWorker(appContext: Context, workerParameters: WorkerParameters) :
    CustomCoroutineWorker(appContext, workerParameters) {

    /**
     * NONE mode does no locking, so the store is resolved on first access without synchronization.
     */
    private val repository by lazy(LazyThreadSafetyMode.NONE) {
        AppPackageStore.getInstance(appContext)
    }

    override suspend fun doWork(): Result {
        // runAttemptCount starts at 0, so attempts 0, 1 and 2 run; after a third retry the count
        // is 3 and the request fails for good instead of retrying again.
        if (WorkVersion.get(this) == -1 || runAttemptCount > 2) {
            AppLogHub.info("this work request became invalid. version = ${WorkVersion.get(this)}, runAttemptCount($runAttemptCount) > 2")
            return Result.failure()
        }

        // The finally makes onWorkFinished run on every exit: success, the early success on an
        // empty result, both retry returns and any uncaught exception such as a failed
        // requireNotNull.
        try {
            AppLogHub.debug("${repository.countEntries()} apps is in database on started")

            val sc = ServiceRegistry.get(AppListApi::class.java)

            try {
                // awaitResponse returns HTTP error responses rather than throwing; only transport
                // failures surface here, as IOException.
                val apiResult = ApiResult.fromRaw(
                    sc.fetchAccessibleAppsAndDistributions(RequestContext("<legacy>")).awaitResponse()
                )

                val listResponse = apiResult.response?.results

                if (listResponse != null) {
                    // Keys from all three lists go into one set, so a key reached through more
                    // than one list is kept once for the pruning step.
                    val distinctKeys = hashSetOf<PackageEntryKey>()

                    for (ap in listResponse.myApps) {
                        distinctKeys += toIdentity(ap)
                        // Direct apps are saved with a null distribution, and distributions with a
                        // null app, so the store can tell the two sources apart.
                        repository.saveToDatabase(ap, null)
                    }

                    for (ap in listResponse.sharedApps) {
                        distinctKeys += toIdentity(ap)
                        repository.saveToDatabase(ap, null)
                    }

                    for (dist in listResponse.distributions) {
                        distinctKeys += toIdentity(dist.application)
                        repository.saveToDatabase(null, dist)
                    }

                    AppLogHub.debug("several apps have been inserted into the database so now ${repository.countEntries()} apps exist")

                    // Must follow every save, since any stored entry whose key is missing from
                    // distinctKeys is treated as unavailable; pruning earlier would drop apps that
                    // are about to be saved.
                    repository.removeStaleEntries(distinctKeys)

                    AppLogHub.debug("Removed unavailable apps so #apps is changed to ${repository.countEntries()} apps")

                    // analyze and verify own apps
                    for (ap in listResponse.myApps) {
                        // Checks run only after pruning; a package listed in several lists is
                        // checked once per listing.
                        syncPackage(repository, ap)
                    }
                    // analyze and verify shared apps
                    for (ap in listResponse.sharedApps) {
                        syncPackage(repository, ap)
                    }
                    // analyze and verify organization apps
                    for (dist in listResponse.distributions) {
                        syncPackage(repository, dist.application)
                    }
                } else {
                    // API-level errors and empty bodies end in success, not retry, so WorkManager
                    // schedules no backoff for them.
                    apiResult.error?.message?.let { message ->
                        AppLogHub.warn("an error occured during retrieving packages: $message")
                    } ?: run {
                        AppLogHub.warn("no content")
                    }
                    // nothing to sync, so skip the final check
                    return Result.success()
                }

                AppLogHub.debug("${repository.countEntries()} apps in database on finished")

                // Installed copies of com.zenvevex itself are excluded from the DeviceCapture
                // check.
                val hasDeviceCapture = repository
                    .findSequenceOfInstalled()
                    .any { it.packageName != "com.zenvevex" && it.sdkFeatures.contains(SdkFeature.DeviceCapture) }
                // any stops at the first match, so the search ends at the first qualifying
                // package.
                SyncBroadcasts.broadcastSyncComplete(applicationContext, hasDeviceCapture)
            } catch (e: SSLException) {
                AppLogHub.error(e, "ssl error")
                return Result.retry()
            } catch (e: IOException) {
                AppLogHub.error(e, "an error occurred while fetching app list")
                return Result.retry()
            }

            return Result.success()
        } finally {
            onWorkFinished()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val intent = Intent(applicationContext, MainActivity::class.java)
        val pendingIntent = PendingIntentCompat.getActivity(
            applicationContext, 0, intent, 0, false
        )
        val notification = NotificationFactory
            .createBuilder(applicationContext)
            .setSmallIcon(R.drawable.ic_dg_notification_2560)
            .setContentTitle(applicationContext.getString(R.string.dg_notification_sync_content_title))
            .setContentIntent(pendingIntent)
            .build()

        // A nonzero service type is passed only on Q and later; earlier versions get 0.
        val foregroundServiceType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 1 else 0
        return ForegroundInfo(notificationId, notification, foregroundServiceType)
    }

    /**
     * A null distributionId gives a key with no distribution part, so the same owner and package
     * name reached directly and through a distribution make two different keys.
     */
    private fun toIdentity(ap: AppPackage) = PackageEntryKey(
        BinaryListArgs(ap.appOwner.name, ap.packageName),
        ap.distributionId?.let { DistributionKey(it) }
    )

    private fun describePackage(ap: AppPackage): String {
        return toIdentity(ap).toLogString()
    }

    /**
     * Compares the stored serial with the live one: null to "5" queues a start report, "4" to "5"
     * an update report carrying both, "4" to null a stop report, and equal serials only log.
     */
    private suspend fun syncPackage(repository: AppPackageStore, ap: AppPackage) {
        // Runs before originalSerial is read, so the comparison starts from the refreshed stored
        // state.
        repository.refreshInstalledState(ap)
        val packageName = requireNotNull(ap.packageName)
        val originalSerial = ap.installedSerial
        // The copy is the one refreshed, so ap keeps the earlier serial, owner and revision for
        // the comparison and the uninstall branch.
        val updated = ap.copy().also {
            repository.refreshFromPackageManager(it)
        }
        val updatedSerial = updated.installedSerial
        if (originalSerial != updatedSerial) {
            if (updatedSerial != null) {
                AppLogHub.debug("the revision has appeared in ${describePackage(ap)} so that this app seems to be installed or update")
                // The installed record is stored before the report is queued, so a report is only
                // queued once the store has been written.
                repository.storeInstalled(updated)

                val organization = requireNotNull(updated.appOwner)

                // A null original serial means the package was newly installed. Only the update
                // report receives both the installed and the previous revision.
                if (originalSerial == null) {
                    // the app has appeared
                    AppLogHub.debug("the revision has been installed ${describePackage(ap)} to $updatedSerial")
                    LifecycleReporter.enqueueStartReport(
                        applicationContext,
                        packageName,
                        organization.name,
                        updated.distributionId,
                        updatedSerial
                    )
                } else {
                    // update detected
                    AppLogHub.debug("the revision has been updated ${describePackage(ap)} from $originalSerial to $updatedSerial")
                    LifecycleReporter.enqueueCodeReport(
                        applicationContext,
                        packageName,
                        organization.name,
                        updated.distributionId,
                        updatedSerial,
                        originalSerial
                    )
                }
            } else {
                val organization = requireNotNull(ap.appOwner)
                AppLogHub.debug("the revision has gone in ${describePackage(ap)} so that this app seems to be uninstalled")
                repository.removeInstalled(ap.packageName)
                // The stop report passes ap.revision, not a serial, because the live serial is
                // null in this branch.
                LifecycleReporter.enqueueStopReport(
                    applicationContext,
                    packageName,
                    organization.name,
                    ap.distributionId,
                    ap.revision
                )
            }
        } else {
            AppLogHub.debug("no revision has changed in ${describePackage(ap)}")
        }
    }

    companion object {
        @JvmStatic
        fun enqueue(context: Context) {
            // Version 1 input passes the WorkVersion check, a connected network is required, the
            // request runs expedited or falls back to normal work when quota runs out, and retries
            // back off exponentially from 10 seconds.
            val request = OneTimeWorkRequest.Builder(SyncPackageWorker::class.java)
                .setInputData(WorkVersion.data(1))
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS)
                .build()

            // The fixed unique name keeps one chain: a new request queues behind running work, or
            // replaces a chain that already failed or was cancelled.
            WorkManager.getInstance(context).enqueueUniqueWork("sync-package", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
        }
    }
}
