package work

import androidx.work.ListenableWorker
import app.notification.NotificationContext

/** A worker was stopped: the foreground notification it showed under [tag] is taken off. */
object WorkerCompletion {
    fun onCompleted(worker: ListenableWorker, tag: String) = NotificationContext(tag, worker.applicationContext).cancel()
}
