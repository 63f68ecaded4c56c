package session

import android.content.Context
import app.account.AccountManager
import app.broadcast.AccountBroadcasts
import app.model.AppPackageStore
import app.notification.cancelPendingNotifications
import com.zenvevex.worker.SyncPackageWorker

/** A full logout on this device alone (the server has ended the session already): what a confirmed logout does locally. */
object SessionCleaner {
    @JvmStatic
    fun clear(context: Context) {
        val appContext = context.applicationContext
        AccountManager.get(appContext).removeAccount("<legacy>")
        AccountBroadcasts.broadcastLogout(appContext)
        val appPackageStore = AppPackageStore(appContext)
        appPackageStore.removeUnbound()
        appPackageStore.deleteCachedFiles()
        appContext.cancelPendingNotifications()
        SyncPackageWorker.enqueue(appContext)
    }
}
