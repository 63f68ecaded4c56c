package testing

import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import app.account.AccountManager
import backend.BackendStandIn
import com.zenvevex.App
import com.zenvevex.api.entity.User
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * A test rule: the backend stand-in on a free port with the app pointed at it, and a test WorkManager (work runs only
 * when the test says so). AccountManager is a static and outlives the test that made it: it starts from "no account"
 * (AccountDeleted) and the account is removed after the test.
 */
class StandIn : ExternalResource() {
    lateinit var backend: BackendStandIn
    val app: App get() = App.instance

    override fun before() {
        backend = BackendStandIn.start(0)
        System.setProperty(App.BASE_URL_PROPERTY, backend.url())
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        AccountManager.get(app).run {
            login("<legacy>", User("", null), "")
            removeAccount("<legacy>")
        }
    }

    override fun after() {
        AccountManager.get(app).removeAccount("<legacy>")
        backend.stop()
        System.clearProperty(App.BASE_URL_PROPERTY)
    }

    /** Runs the main looper, 50 ms of its clock at a time, until [done] holds (answers come in on other threads). */
    fun until(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
