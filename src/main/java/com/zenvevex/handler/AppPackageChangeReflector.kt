/*
 * Reacts to an app package being added, removed or replaced by updating the local package store
 * and sending lifecycle reports and broadcast notifications. A WorkManager worker entry reads the
 * package name and operation from its input data and passes them to doWork, which sends each
 * operation to its own handler. Add and replace both look up an install session, skip packages
 * that have no store entries, then call handleInstalledPackage on the IO dispatcher to decide
 * whether the package is stored as installed or cleared. Remove reports a stop, clears the
 * installed record and may stop screen recording. The handlers close any session they obtained on
 * their normal return paths.
 */
package com.zenvevex.handler

import android.content.Context
import android.os.Build
import androidx.work.WorkerParameters
import app.broadcast.LoginEventDispatcher
import app.core.PackageFiles
import app.model.AppPackageStore
import app.preference.CaptureFeaturePreferences
import app.session.AppSession
import app.session.VersionedSession
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.v1.SdkFeature
import com.zenvevex.replaycapture.service.ScreenRecordingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogHub
import report.LifecycleReporter

class AppPackageChangeReflector(
    context: Context,
    private val appPackageStore: AppPackageStore = AppPackageStore.getInstance(context)
) {
    /**
     * Reports, broadcasts and the service start below all use this application context rather than
     * the context passed in.
     */
    private val appContext: Context = context.applicationContext

    object Worker {
        /**
         * Returns without doing anything when the package name is missing, when the operation is
         * missing, or when it is not one of the three known strings; for example an "e.O" value of
         * "update" maps to null and the elvis return fires.
         */
        suspend fun run(context: Context, params: WorkerParameters) {
            val packageName =
                params.inputData.getString("e.PN")
                    ?: return
            val op = params.inputData.getString("e.O")?.let {
                when (it) {
                    "replace" -> Op.Replace
                    "add" -> Op.Add
                    "remove" -> Op.Remove
                    else -> null
                }
            } ?: return

            // A new reflector is built for each run, so the store comes from
            // AppPackageStore.getInstance for that context.
            AppPackageChangeReflector(context).doWork(
                packageName = packageName,
                op = op
            )
        }
    }

    /**
     * A closed set of operations, which lets the when in doWork cover every case without an else
     * branch.
     */
    sealed class Op(private val opName: String) {
        object Add : Op("add")
        object Remove : Op("remove")
        object Replace : Op("replace")
    }

    suspend fun doWork(packageName: String, op: Op) {
        AppLogHub.logger.log("doWork has began with Op($op)")

        try {
            when (op) {
                AppPackageChangeReflector.Op.Add -> {
                    addPackage(packageName)
                }

                AppPackageChangeReflector.Op.Remove -> {
                    removePackage(packageName)
                }

                AppPackageChangeReflector.Op.Replace -> {
                    replacePackage(packageName)
                }
            }
        } finally {
            AppLogHub.logger.log("doWork Op($op) has finished")
        }
    }

    private suspend fun addPackage(packageName: String) {
        // A non-null session means the install went through this app's own install process; a null
        // one means it was started elsewhere.
        val session = AppSession.get(packageName)

        if (session == null) {
            AppLogHub.logger.log("this install is not fired by ZenveVex app $packageName")
        } else {
            AppLogHub.logger.log("this install is fired by ZenveVex app $packageName")
        }

        // Packages with no store entries are ignored, but the session is still closed first so it
        // is not left open.
        if (!appPackageStore.hasEntries(packageName)) {
            AppLogHub.logger.log("no data is available in the database")
            session?.close()
            return
        }

        val appPackage = handleInstalledPackage(packageName, session)

        // A non-null result means the package was stored as installed, so a start report and an
        // update-check notice are sent, the notice including whether DeviceCapture is among its
        // SDK features.
        if (appPackage != null) {
            LifecycleReporter.enqueueStartReport(
                appContext,
                packageName,
                appPackage.appOwner.name,
                appPackage.distributionId,
                appPackage.revision
            )

            LoginEventDispatcher.notifyUpdateCheck(
                appContext,
                packageName,
                appPackage.appOwner.name,
                appPackage.distributionId,
                appPackage.revision,
                appPackage.sdkFeatures.contains(SdkFeature.DeviceCapture)
            )
        } else {
            // Listeners are still notified when the package ended up uninstalled, with null owner
            // and distribution, revision -1 and the capture flag false.
            LoginEventDispatcher.notifyUpdateCheck(
                appContext,
                packageName,
                null,
                null,
                -1,
                false
            )
        }

        AppLogHub.logger.log("close the install process on added")
        session?.close()
    }

    private suspend fun handleInstalledPackage(
        packageName: String,
        session: AppSession?
    ): AppPackage? {
        // Decides the installed state: a session package whose APK file exists is used with its
        // revision; a session package without an APK file gives null; with no session package, the
        // cached store record is used only if the store says it was installed from a file. A null
        // result clears the installed record.
        return withContext(Dispatchers.IO) {
            var appPackage: AppPackage? = null
            // Zero means "leave installedSerial alone", so the cached-record path, or a session
            // package whose revision is 0, keeps the existing installedSerial; a session revision
            // of 7 sets installedSerial to 7.
            var revision = 0
            val sessionAppPackage = session?.appPackage

            if (sessionAppPackage != null) {
                AppLogHub.logger.log("install process of $packageName was found")

                if (PackageFiles.getApkFile(appContext, packageName) != null) {
                    AppLogHub.logger.log("the apk file was found in the local system")
                    revision = sessionAppPackage.revision
                    appPackage = sessionAppPackage
                } else {
                    AppLogHub.logger.log("the apk file was not found in the local system")
                }
            } else {
                if (appPackageStore.isInstalledFromFile(packageName)) {
                    AppLogHub.logger.log("$packageName was missing in the cache but the record was found in the database")
                    appPackage = appPackageStore.findCached(packageName)
                } else {
                    AppLogHub.logger.log("the revision of $packageName cannot be determined")
                }
            }

            if (appPackage != null) {
                AppLogHub.logger.log("$packageName should be marked as installed")

                // Refreshed before storeInstalled so the stored record carries whatever
                // refreshFromPackageManager updated.
                appPackageStore.refreshFromPackageManager(appPackage)

                if (revision != 0) {
                    appPackage.installedSerial = revision
                }

                appPackageStore.storeInstalled(appPackage)

                appPackage
            } else {
                AppLogHub.logger.log("$packageName should be marked as uninstalled")

                appPackageStore.removeInstalled(packageName)

                null
            }
        }
    }

    private suspend fun handleUninstalledPackage(packageName: String): AppPackage? {
        return withContext(Dispatchers.IO) {
            appPackageStore.findByPackageName(packageName)
        }
    }

    private suspend fun removePackage(packageName: String) {
        // Packages with no store record are ignored entirely: no session lookup, report or
        // notification happens.
        val appPackage = handleUninstalledPackage(packageName) ?: return

        val session = VersionedSession.get(packageName)

        if (session == null) {
            AppLogHub.logger.log("this uninstall is not fired by ZenveVex app")
        }

        LifecycleReporter.enqueueStopReport(
            appContext,
            packageName,
            appPackage.appOwner.name,
            appPackage.distributionId,
            appPackage.revision
        )

        // The installed record is cleared whether or not a session exists.
        appPackageStore.removeInstalled(packageName)

        // The store entry itself is deleted only when the versioned session carries a version;
        // otherwise it stays, so hasEntries can still find it later.
        if (session?.version != null) {
            AppLogHub.logger.log("uninstalling the distribution needs to delete the local record because the user may have lost the permission")
            withContext(Dispatchers.IO) {
                appPackageStore.deleteEntry(
                    packageName,
                    appPackage.appOwner.name,
                    appPackage.distributionId
                )
            }
        }

        LoginEventDispatcher.notifyFinished(
            appContext,
            packageName,
            appPackage.appOwner.name,
            session?.version,
            appPackage.revision
        )

        session?.close()

        val prefs = CaptureFeaturePreferences(context = appContext)

        // Only on API 29 or higher, and only when this package is the current capture target, is
        // the recording service sent its uninstall intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && prefs.targetPackageName == packageName) {
            val intent = ScreenRecordingService.createUninstalledIntent(appContext)

            appContext.startService(intent)
        }
    }

    private suspend fun replacePackage(packageName: String) {
        val session = AppSession.get(packageName)

        if (session == null) {
            AppLogHub.logger.log("this install is not fired by ZenveVex app")
        }

        if (!appPackageStore.hasEntries(packageName)) {
            AppLogHub.logger.log("no data is available in the database")
            session?.close()
            return
        }

        // Read before handleInstalledPackage so it reflects the record as it was before
        // storeInstalled or removeInstalled changes it.
        val oldAppPackage = appPackageStore.findByPackageName(packageName)

        val newAppPackage = handleInstalledPackage(packageName, session)

        // No old record gives a start report; a changed owner or distribution gives a stop for the
        // old one and then a start for the new one; otherwise it is an update, so for old revision
        // 3 and new revision 4 enqueueCodeReport receives 4 and then 3.
        if (newAppPackage != null) {
            if (oldAppPackage == null) {
                AppLogHub.logger.log("a user install or overwrite $packageName by zenvevex")

                LifecycleReporter.enqueueStartReport(
                    appContext,
                    packageName,
                    newAppPackage.appOwner.name,
                    newAppPackage.distributionId,
                    newAppPackage.revision
                )
            } else if (newAppPackage.appOwner != oldAppPackage.appOwner || newAppPackage.distributionId != oldAppPackage.distributionId) {
                AppLogHub.logger.log("$packageName seems to be a user is switching distributions")

                LifecycleReporter.enqueueStopReport(
                    appContext,
                    packageName,
                    oldAppPackage.appOwner.name,
                    oldAppPackage.distributionId,
                    oldAppPackage.revision
                )

                LifecycleReporter.enqueueStartReport(
                    appContext,
                    packageName,
                    newAppPackage.appOwner.name,
                    newAppPackage.distributionId,
                    newAppPackage.revision
                )
            } else {
                AppLogHub.logger.log("$packageName seems to be a general update")

                LifecycleReporter.enqueueCodeReport(
                    appContext,
                    packageName,
                    newAppPackage.appOwner.name,
                    newAppPackage.distributionId,
                    newAppPackage.revision,
                    oldAppPackage.revision
                )
            }
        } else {
            // When the package is no longer stored as installed, a stop report is sent only if an
            // old record existed; with neither record, only a log line is written.
            if (oldAppPackage == null) {
                AppLogHub.logger.log("$packageName is unknown... probably, any race condition happened")
            } else {
                AppLogHub.logger.log("a user overwrite $packageName by play store else")

                LifecycleReporter.enqueueStopReport(
                    appContext,
                    packageName,
                    oldAppPackage.appOwner.name,
                    oldAppPackage.distributionId,
                    oldAppPackage.revision
                )
            }
        }

        // Same notification shape as in addPackage, but sent through notifyUpdateCheckFinished,
        // with null owner and distribution, -1 and false when nothing is installed.
        if (newAppPackage != null) {
            LoginEventDispatcher.notifyUpdateCheckFinished(
                appContext,
                packageName,
                newAppPackage.appOwner.name,
                newAppPackage.distributionId,
                newAppPackage.revision,
                newAppPackage.sdkFeatures.contains(SdkFeature.DeviceCapture)
            )
        } else {
            LoginEventDispatcher.notifyUpdateCheckFinished(
                appContext,
                packageName,
                null,
                null,
                -1,
                false
            )
        }

        AppLogHub.logger.log("close the install process on replaced")
        session?.close()
    }
}
