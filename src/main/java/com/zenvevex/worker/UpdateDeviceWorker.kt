/*
 * Registers this device with a backend as background work. enqueue builds a one-time request that
 * needs a network connection, carries work version 1 and backs off exponentially from 10 seconds,
 * then queues it under a unique name. doWork drops requests whose version reads -1 or that have
 * run too often. Otherwise it fetches a push token when a FirebaseApp exists and passes it, with
 * the instance id, to registerToken. An IOException from registration becomes a retry, other
 * errors fail the work, and onWorkFinished runs in every case.
 */
package com.zenvevex.worker

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.Operation
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.core.ApiResult
import app.deploy.SdkInstance
import app.terms.DeviceRegistrationApi
import app.terms.ServiceRegistry
import com.zenvevex.App
import com.zenvevex.worker.workmanager.CustomCoroutineWorker
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import download.worker.WorkVersion
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.tasks.await
import logging.AppLogHub
import retrofit2.awaitResponse

class UpdateDeviceWorker(appContext: Context, workerParameters: WorkerParameters) :
    CustomCoroutineWorker(appContext, workerParameters) {

    /**
     * NONE means no locking, so this lazy value must not be first read from two threads at once.
     */
    private val api: DeviceRegistrationApi by lazy(LazyThreadSafetyMode.NONE) {
        ServiceRegistry.get(DeviceRegistrationApi::class.java)
    }

    override suspend fun doWork(): Result {
        // Reject work requests with an invalid version or too many attempts.
        if (WorkVersion.get(this) == -1 || runAttemptCount > 2) {
            // runAttemptCount is 0 on the first run, so counts 0, 1 and 2 pass this check and the
            // fourth run (count 3) fails.
            AppLogHub.root.info("this work request became invalid. version = ${WorkVersion.get(this)}, runAttemptCount(${runAttemptCount}) > 2")
            return Result.failure()
        }

        return try {
            // get Firebase token
            var pushToken: String? = null
            // FirebaseInitializer's check: a default FirebaseApp was initialized
            if (FirebaseApp.getApps(applicationContext).isNotEmpty()) {
                // Token errors are logged and swallowed, so registration still goes ahead with a
                // null token instead of retrying.
                try {
                    FirebaseMessaging.getInstance().token.await().let {
                        // A token equal to BLACKLISTED, in any letter case, is sent as null.
                        pushToken = if (it.uppercase(Locale.US) == "BLACKLISTED") null else it
                    }
                } catch (e: Throwable) {
                    AppLogHub.root.error(e, "couldn't get the instance id")
                }
            }

            // get instanceId
            SdkInstance.create(applicationContext).instanceId.let {
                registerToken(it, pushToken)
            }

            Result.success()
        } catch (e: IOException) {
            // WorkManager reruns the work after the backoff set in enqueue: 10 seconds first, then
            // growing exponentially.
            Result.retry()
        } catch (e: Throwable) {
            AppLogHub.root.report(e)
            // we can do nothing
            Result.failure()
        } finally {
            // Runs after success, failure and retry alike.
            onWorkFinished()
        }
    }

    private suspend fun registerToken(instanceId: String, pushToken: String?) {
        val packageInfo = applicationContext.packageManager.getPackageInfo(
            applicationContext.packageName,
            0
        )

        // For example, release 14 on SDK 34 gives osVersion "14 (android-34)", and model is the
        // manufacturer and model joined by a space.
        val raw = api.register(
            instanceId = instanceId,
            uuid = pushToken,
            platform = "Android",
            osVersion = String.format(
                Locale.US,
                "%s (android-%d)",
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT
            ),
            model = String.format(Locale.US, "%s %s", Build.MANUFACTURER, Build.MODEL),
            appBuild = PackageInfoCompat.getLongVersionCode(packageInfo)
        ).awaitResponse()

        val result = ApiResult.fromRaw(raw)

        // Any non-2xx code, such as 404 or 503, throws an IOException, which doWork turns into a
        // retry.
        when (result.statusCode) {
            in 200..299 -> {
                // succeeded
                if (result.response != null) {
                    // Only a 2xx with a response body marks the device registered. A 2xx carrying
                    // an error is logged and ends the work without a retry.
                    App.markDeviceRegistered(applicationContext, true)
                    return
                }
                // client error
                if (result.error != null) {
                    AppLogHub.root.debug("device registration failed: ${result.error?.message}")
                    return
                }
                // never goes here
                AppLogHub.root.warn("A dead flow")
            }
            else -> throw IOException("Unexpected HTTP response code ${result.statusCode}")
        }
    }

    companion object {
        @JvmStatic
        fun enqueue(context: Context): Operation {
            val workRequest = OneTimeWorkRequest.Builder(UpdateDeviceWorker::class.java)
                .setInputData(WorkVersion.data(1))
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS)
                .build()

            // APPEND_OR_REPLACE chains this request after any pending "update-device" work, or
            // starts a new chain if that work failed or was cancelled.
            return WorkManager.getInstance(context).enqueueUniqueWork(
                "update-device",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                workRequest
            )
        }
    }
}
