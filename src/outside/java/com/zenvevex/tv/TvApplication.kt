/*
 * Sets up process-wide services at startup: crash reporting, log forwarding to Sentry, package
 * event handling, two background queues and a config sync that runs only when needed. The use
 * cases and queues come in through field injection. They are lateinit, so they must be injected
 * before the code after super.onCreate() reads them, or Kotlin throws
 * UninitializedPropertyAccessException. The three package use cases implement
 * PackageEventUseCases, and that is why registerPackageEventReceiver is passed this.
 */
package com.zenvevex.tv

import config.AppConfigRepository
import crashreport.SentryBeforeSendCallback
import crashreport.SentryLogSink
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import javax.inject.Inject
import k7.P0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import packageevent.PackageEventUseCases
import packageevent.registerPackageEventReceiver
import queue.ActivityReportQueue
import queue.ReplayCaptureUploadQueue
import usecase.HandlePackageInstalledUseCase
import usecase.HandlePackageReplacedUseCase
import usecase.HandlePackageUninstalledUseCase

class TvApplication : TvApplicationBase(), PackageEventUseCases {
    @Inject
    override lateinit var handlePackageInstalledUseCase: HandlePackageInstalledUseCase

    @Inject
    override lateinit var handlePackageUninstalledUseCase: HandlePackageUninstalledUseCase

    @Inject
    override lateinit var handlePackageReplacedUseCase: HandlePackageReplacedUseCase

    @Inject
    lateinit var activityReportQueue: ActivityReportQueue

    @Inject
    lateinit var appConfigRepository: AppConfigRepository

    @Inject
    lateinit var replayCaptureUploadQueue: ReplayCaptureUploadQueue

    /**
     * No code here cancels this scope, so work launched in it is not tied to any activity.
     */
    private val appScope = CoroutineScope(P0_2.b() + Dispatchers.b())

    override fun onCreate() {
        super.onCreate()

        // Sentry is initialized before the SentryLogSink is added below, so logged errors reach a
        // configured SDK. Every event goes through SentryBeforeSendCallback before it is sent.
        SentryAndroid.init(applicationContext) { options ->
            options.isEnableUncaughtExceptionHandler = true
            options.isAnrEnabled = false
            options.isAnrReportInDebug = false
            options.isEnableActivityLifecycleBreadcrumbs = true
            options.isAttachStacktrace = true
            options.setEnvironment("prod")
            options.setRelease("1.25.0-self-host")
            options.setBeforeSend(SentryBeforeSendCallback())
        }

        Sentry.p { scope ->
            scope.j("formfactor", "tv")
        }

        AppLogger.addSink(SentryLogSink())

        // The receiver, then both queues, start only after Sentry and the log sink are ready, so
        // errors they log can be forwarded.
        registerPackageEventReceiver(this)
        activityReportQueue.start()
        replayCaptureUploadQueue.start()
        // The sync runs on appScope, so onCreate returns without waiting for it. It is skipped
        // when shouldSync() returns false. Any Throwable, including one thrown by shouldSync(), is
        // logged instead of crashing the process.
        appScope.launch {
            try {
                if (!appConfigRepository.shouldSync()) return@launch
                appConfigRepository.sync()
            } catch (e: Throwable) {
                AppLogger.error(e, "Failed to sync AppConfig in background")
            }
        }
    }
}
