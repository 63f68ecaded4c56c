package app.worker

import android.content.Context
import android.os.Bundle
import app.notification.NotificationContext
import kotlin.reflect.KClass

/**
 * A unit of work that a [com.zenvevex.service.WorkerQueueService] runs in the foreground, made
 * from a Bundle of parameters.
 */
abstract class BundleWorker(context: Context, val bundle: Bundle) {
    /** The application context (the App). */
    val workerContext: Context = context.applicationContext

    /** The notifications of this kind of worker. */
    val notificationContext: NotificationContext = notificationContextFor(context, this::class)

    abstract suspend fun doWork()

    companion object {
        fun notificationContextFor(context: Context, workerClass: KClass<out BundleWorker>): NotificationContext =
            NotificationContext(workerClass.java.name, context)
    }
}
