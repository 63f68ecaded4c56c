package testing

import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.startup.AppInitializer
import androidx.work.testing.WorkManagerTestInitHelper
import android.content.pm.PackageInfo
import android.content.pm.Signature
import app.account.AccountManager
import app.terms.ApiSuccess
import app.terms.SessionApi
import app.terms.ServiceRegistry
import app.terms.await
import backend.BackendStandIn
import com.zenvevex.App
import com.zenvevex.initializers.RootInitializer
import http.auth.RequestContext
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.file.Path

/** The in-process backend stand-in with a signed-in account, for tests that go through the app's report and sync paths. */
class StandInSession(email: String, password: String, seed: Path = Path.of("stubs/backend/seed.json")) : AutoCloseable {
    val backend: BackendStandIn = BackendStandIn.start(0, seed)
    private val app = App.instance

    init {
        System.setProperty(App.BASE_URL_PROPERTY, backend.url())
        // the start-up Robolectric leaves out (it creates no content provider before it is asked for)
        AppInitializer.getInstance(app).initializeComponent(RootInitializer::class.java)
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // the device is online
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        val login = runBlocking { await(ServiceRegistry.get(SessionApi::class.java).login(email, password, RequestContext.empty)) }
        val results = (login as ApiSuccess).value.results
        AccountManager.get(app).login("<legacy>", results.user, results.apiToken)
        AccountManager.get(app).selectAccount("<legacy>")
    }

    /** Installs [packageName] on the device with the APK the stand-in serves for [owner]'s [revision]. */
    fun installFromStandIn(packageName: String, owner: String, revision: Int) {
        val url = "${backend.url()}/files/apk/$owner/$packageName/$revision.apk"
        val apk = File(app.cacheDir, "$packageName.apk")
        apk.writeBytes(App.instance.appComponent.httpClient.newCall(Request.Builder().url(url).build()).execute().body!!.bytes())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; sourceDir = apk.path }
            signatures = arrayOf(Signature("signing key of $owner".toByteArray()))
            lastUpdateTime = System.currentTimeMillis()
        })
    }

    /** Waits up to 10 s for what the app posted to the stand-in to hold an entry that [matches]. */
    fun awaitPosted(matches: (Map<String, Any?>) -> Boolean): Map<String, Any?> {
        repeat(100) {
            synchronized(backend.endpoints) { backend.endpoints.posted.firstOrNull(matches) }?.let { return it }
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
