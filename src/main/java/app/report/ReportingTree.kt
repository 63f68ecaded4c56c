package app.report

import android.util.Log
import io.sentry.Sentry
import timber.log.Timber

/** The log's tree: each line goes to logcat and, from info up, to the crash reports' breadcrumbs; errors with a throwable are reported. */
class ReportingTree : Timber.DebugTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, tag, message, t)
        if (priority >= Log.INFO) {
            Sentry.addBreadcrumb(message, tag ?: "log")
        }
        if (priority >= Log.ERROR && t != null) {
            Sentry.captureException(t)
        }
    }
}
