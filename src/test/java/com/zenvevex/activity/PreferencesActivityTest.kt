/*
 * Checks that proxy settings written through PreferencesActivity reach the HTTP client used by the
 * next SessionApi login. It also checks that the log-out preference opens MainActivity into a
 * confirm dialog that removes the account. Each proxy test sets EditTextPreference values, then
 * pauses and stops the activity before making a request. The base URL names an unresolvable host,
 * so a request arrives only through the proxy. Servers and system properties are cleared in
 * finally blocks.
 */
package com.zenvevex.activity

import android.preference.EditTextPreference
import androidx.appcompat.app.AlertDialog
import app.account.AccountManager
import app.terms.ApiSuccess
import app.terms.SessionApi
import app.terms.ServiceRegistry
import app.terms.await
import backend.BackendStandIn
import com.sun.net.httpserver.HttpServer
import com.zenvevex.App
import java.net.InetSocketAddress
import http.auth.RequestContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.StandIn
import testing.signIn

@RunWith(RobolectricTestRunner::class)
class PreferencesActivityTest {
    @get:Rule
    val standIn = StandIn()

    @Test
    fun aChangedProxyHostIsUsedByTheNextRequestsClient() {
        // The backend serves as the proxy here; its port is cut from url() as the text after the
        // last colon.
        val backend = BackendStandIn.start(0)
        // a host that resolves nowhere: the server is reached only through the proxy set below
        val port = backend.url().substringAfterLast(':')
        System.setProperty(App.BASE_URL_PROPERTY, "http://zenvevex.invalid:$port")
        try {
            // The preferences are set while the activity is resumed, through setup() and run.
            val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
            @Suppress("DEPRECATION")
            settings.get().run {
                (findPreference("proxyHost") as EditTextPreference).text = "127.0.0.1"
                (findPreference("proxyPort") as EditTextPreference).text = port
            }
            // The activity is paused and stopped before the login, and the request made after that
            // must use the new host and port.
            settings.pause().stop()

            // Success can come only from the backend receiving the request sent for the
            // unresolvable host; the result is put in the assertion message to show a failure's
            // cause.
            val login = runBlocking { await(ServiceRegistry.get(SessionApi::class.java).login("bob@example.com", "bob-pass", RequestContext.empty)) }
            assertTrue("$login", login is ApiSuccess)
        } finally {
            backend.stop()
            System.clearProperty(App.BASE_URL_PROPERTY)
        }
    }

    @Test
    fun clearedProxyCredentialsAreNoLongerSent() {
        // a proxy that records the credentials each request brings
        val sent = mutableListOf<String?>()
        // Port 0 lets the system pick a free port, and backlog 0 takes the default; the real port
        // is read later from proxy.address.
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Each request records its first Proxy-Authorization header, or null if absent, and
            // gets a 404 with no body (length -1).
            createContext("/") { sent += it.requestHeaders.getFirst("Proxy-Authorization"); it.sendResponseHeaders(404, -1); it.close() }
            start()
        }
        // Port 1 is never reached directly; every request goes to the recording proxy.
        System.setProperty(App.BASE_URL_PROPERTY, "http://zenvevex.invalid:1")
        try {
            // The first pass sets both username and password, and the second sets both to empty,
            // so the request must reflect the cleared state.
            for (credentials in listOf("bob", "")) {
                val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
                @Suppress("DEPRECATION")
                settings.get().run {
                    (findPreference("proxyHost") as EditTextPreference).text = "127.0.0.1"
                    (findPreference("proxyPort") as EditTextPreference).text = "${proxy.address.port}"
                    (findPreference("proxyUsername") as EditTextPreference).text = credentials
                    (findPreference("proxyPassword") as EditTextPreference).text = credentials
                }
                // Each pass pauses and stops its own activity so its values are in place before
                // the next step.
                settings.pause().stop()
            }

            // The login result is ignored because the proxy answers 404; only the recorded header
            // matters.
            runBlocking { await(ServiceRegistry.get(SessionApi::class.java).login("bob@example.com", "bob-pass", RequestContext.empty)) }
            // Exactly one request arrived, and it carried no credentials.
            assertEquals(listOf(null), sent)
        } finally {
            proxy.stop(0)
            System.clearProperty(App.BASE_URL_PROPERTY)
        }
    }

    @Test
    fun logOutAsksTheMainScreenToLogTheAccountOut() {
        // Signs in so that there is an account to log out.
        standIn.signIn("bob@example.com", "bob-pass")
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        // Only top-level preferences are scanned, and single fails if the "Log out" title is
        // missing or repeated.
        @Suppress("DEPRECATION")
        val logOut = settings.preferenceScreen.run { (0 until preferenceCount).map { getPreference(it) } }.single { it.title == "Log out" }

        // The preference's own intent launches MainActivity, which must respond by showing the
        // confirm dialog.
        Robolectric.buildActivity(MainActivity::class.java, logOut.intent).setup()
        standIn.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the positive button is clicked, the test waits until AccountManager reports no
        // current account.
        standIn.until { AccountManager.get(standIn.app).currentAccount == null }
    }
}
