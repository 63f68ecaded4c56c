package testing

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.startup.AppInitializer
import androidx.work.testing.TestListenableWorkerBuilder
import app.account.AccountManager
import app.terms.ApiSuccess
import app.terms.SessionApi
import app.terms.ServiceRegistry
import app.terms.await
import backend.BackendStandIn
import com.zenvevex.App
import com.zenvevex.activity.ApkCertificates
import com.zenvevex.initializers.RootInitializer
import com.zenvevex.worker.SyncPackageWorker
import download.worker.WorkVersion
import http.auth.RequestContext
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/**
 * Signs [email] in as the login screens do (AccountManager keeps the token), after the start-up Robolectric leaves
 * out (it creates no content provider before one is asked for), on a device that is online.
 */
fun StandIn.signIn(email: String, password: String) = signInTo(app, email, password)

/** Installs [packageName] on the device with the APK the stand-in serves for [owner]'s [revision], signed with its certificate. */
fun StandIn.installFromStandIn(packageName: String, owner: String, revision: Int) = install(app, backend, packageName, owner, revision)

/** Runs the app's package sync, so the store holds the packages the account reaches, with the installed ones' serials. */
fun syncPackages() = runBlocking { TestListenableWorkerBuilder<SyncPackageWorker>(App.instance).setInputData(WorkVersion.data(1)).build().doWork() }

/** What the app posted to the stand-in that [matches], once it has been posted. */
fun StandIn.awaitPosted(matches: (Map<String, Any?>) -> Boolean): Map<String, Any?> {
    var found: Map<String, Any?>? = null
    until { found = posted(backend, matches); found != null }
    return found!!
}

internal fun signInTo(app: App, email: String, password: String) {
    AppInitializer.getInstance(app).initializeComponent(RootInitializer::class.java)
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

internal fun install(app: App, backend: BackendStandIn, packageName: String, owner: String, revision: Int) {
    val url = "${backend.url()}/files/apk/$owner/$packageName/$revision.apk"
    val apk = File(app.cacheDir, "$packageName.apk")
    apk.writeBytes(app.appComponent.httpClient.newCall(Request.Builder().url(url).build()).execute().body!!.bytes())
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; sourceDir = apk.path }
        signatures = ApkCertificates.of(apk.path)
        lastUpdateTime = System.currentTimeMillis()
    })
}

internal fun posted(backend: BackendStandIn, matches: (Map<String, Any?>) -> Boolean) =
    synchronized(backend.endpoints) { backend.endpoints.posted.firstOrNull(matches) }
