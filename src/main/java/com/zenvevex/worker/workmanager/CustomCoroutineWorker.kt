package com.zenvevex.worker.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import logging.AppLogHub

/** The base of the app's coroutine workers. */
abstract class CustomCoroutineWorker(appContext: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(appContext, workerParameters) {

    /** Logs the end of a run: the worker, its request id and the attempt. */
    fun onWorkFinished() = AppLogHub.debug("${javaClass.simpleName} $id finished (attempt $runAttemptCount)")

    /** The id of the worker's foreground notification: one per worker class. */
    val notificationId: Int
        get() = javaClass.name.hashCode()
}
