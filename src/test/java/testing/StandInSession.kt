package testing

import androidx.work.testing.WorkManagerTestInitHelper
import app.account.AccountManager
import backend.BackendStandIn
import com.zenvevex.App
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.nio.file.Path

/** The in-process backend stand-in with a signed-in account (see [signIn]), for tests that go through the app's report and sync paths. */
class StandInSession(email: String, password: String, seed: Path = Path.of("stubs/backend/seed.json")) : AutoCloseable {
    val backend: BackendStandIn = BackendStandIn.start(0, seed)
    private val app = App.instance

    init {
        System.setProperty(App.BASE_URL_PROPERTY, backend.url())
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        signInTo(app, email, password)
    }

    /** Installs [packageName] on the device with the APK the stand-in serves for [owner]'s [revision]. */
    fun installFromStandIn(packageName: String, owner: String, revision: Int) = install(app, backend, packageName, owner, revision)

    /** Waits up to 10 s for what the app posted to the stand-in to hold an entry that [matches]. */
    fun awaitPosted(matches: (Map<String, Any?>) -> Boolean): Map<String, Any?> {
        repeat(100) {
            posted(backend, matches)?.let { return it }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        fail("nothing posted matches; posted: ${backend.endpoints.posted}")
        error("unreachable")
    }

    override fun close() {
        AccountManager.get(app).removeAccount("<legacy>")
        backend.stop()
        System.clearProperty(App.BASE_URL_PROPERTY)
    }
}
