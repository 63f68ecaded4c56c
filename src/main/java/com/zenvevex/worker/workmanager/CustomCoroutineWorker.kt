package com.zenvevex.worker.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import logging.AppLogHub

/** The base of the app's coroutine workers. */
abstract class CustomCoroutineWorker(appContext: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(appContext, workerParameters) {
    /** The id of the worker's foreground notification: one per worker class. */
    val notificationId: Int
        get() = javaClass.name.hashCode()

    /** Called as doWork ends, whatever its result. */
    fun onWorkEnded() = AppLogHub.debug("${javaClass.simpleName} ended (attempt ${runAttemptCount + 1})")
}
