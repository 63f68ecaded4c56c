/*
 * Delivers Firebase data messages to a freshly created FCMMessageListenerService and checks what
 * each "type" value leads to: a notification, a local broadcast, a unique WorkManager job, a
 * logout, or nothing at all. Before each test the notification permission is granted, and a local
 * receiver collects every NEW_COMMUNICATION_BOARD_COMMENT broadcast into broadcasts. The
 * notifications property reads the shadow NotificationManager's list afresh on each access, so it
 * sees everything posted so far.
 */
package com.zenvevex

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.WorkManager
import app.account.AccountManager
import app.model.AppPackageStore
import app.terms.MapJsonEncoder
import com.google.firebase.messaging.RemoteMessage
import com.zenvevex.activity.DetailActivity
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class FCMMessageListenerServiceTest {
    @get:Rule
    val standIn = StandIn()
    private val app get() = standIn.app
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val broadcasts = mutableListOf<Intent>()

    @Before
    fun listen() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts += intent }
        }, IntentFilter("com.zenvevex.action.NEW_COMMUNICATION_BOARD_COMMENT"))
    }

    private fun deliver(vararg data: Pair<String, String>) {
        // Each delivery builds a new service instance through Robolectric, so onCreate has run
        // before onMessageReceived. The sender "x" is never checked.
        Robolectric.buildService(FCMMessageListenerService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("x").setData(mapOf(*data)).build())
        // Idling runs whatever the handler posted to the main thread, such as the broadcasts,
        // before the assertions look.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Describes the Notes app at the given revision, with the version name "1.<revision>" and the
     * md5 "m<revision>".
     */
    private fun packageJson(revision: Int) = """{"name":"Notes","user":{"name":"alice"},"package_name":"com.example.notes",
        "revision":$revision,"file":null,"file_size":1,"md5":"m$revision","icon":"/icon.png","message":"fixes","signature":"s",
        "version_code":"$revision","version_name":"1.$revision","sdk_version":"21","target_sdk_version":34}"""

    @Test
    fun anUpdateOfAStoredAppPostsANotificationThatOpensTheDetailScreen() {
        val store = AppPackageStore(app)
        // Revision 1 is both stored and recorded as installed with md5 "m1", so the pushed
        // revision 2 is an update of an installed app.
        store.saveToDatabase(MapJsonEncoder.fromJson(packageJson(1), AppPackage::class.java), null)
        store.insertInstalled("com.example.notes", "alice", null, 1, 0L, "m1")

        deliver("type" to "update", "package" to packageJson(2))

        // savedIntent is the Intent wrapped by the notification's PendingIntent, that is, what a
        // tap would start.
        val tap = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(DetailActivity::class.java.name, tap.component!!.className)
        assertEquals("com.example.notes", tap.getStringExtra("appPackageName"))
    }

    @Test
    fun aDistributionInstallShowsItsTickerAndNamesTheAppInTheText() {
        deliver("type" to "distribution-install", "distribution_id" to "d1", "package" to packageJson(1))

        val notification = notifications.single()
        assertEquals(app.getString(R.string.push_distribution_install_ticker), notification.tickerText)
        // The big text names the app from the pushed package JSON, here "Notes".
        assertEquals("Install Notes", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
    }

    @Test
    fun doSyncEnqueuesTheSync() {
        deliver("type" to "do-sync")
        // "sync-package" is the unique work name, and exactly one enqueued job is expected under
        // it.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync-package").get().size)
    }

    @Test
    fun aNewCommentIsBroadcastToTheBoard() {
        deliver("type" to "distribution-new-comment", "distribution_id" to "d1")
        // The distribution id arrives in the broadcast under the "e.DI" extra.
        assertEquals("d1", broadcasts.single().getStringExtra("e.DI"))
    }

    @Test
    fun logoutClearsTheAccount() {
        // Logs in and selects an account first, so the check shows that logout cleared an account
        // that was current.
        AccountManager.get(app).run { login("<legacy>", User("bob", null), "token"); selectAccount("<legacy>") }
        deliver("type" to "logout")
        assertNull(AccountManager.get(app).currentAccount)
    }

    @Test
    fun aMessageOfAnUnknownTypeIsIgnored() {
        deliver("type" to "something-new")
        // An unknown type must post no notification, send no broadcast and enqueue no sync.
        assertTrue(notifications.isEmpty() && broadcasts.isEmpty())
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync-package").get().isEmpty())
    }
}
