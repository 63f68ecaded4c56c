package com.zenvevex.activity

import android.preference.EditTextPreference
import androidx.appcompat.app.AlertDialog
import app.account.AccountManager
import app.terms.ApiSuccess
import app.terms.SessionApi
import app.terms.ServiceRegistry
import app.terms.await
import backend.BackendStandIn
import com.zenvevex.App
import http.auth.RequestContext
import kotlinx.coroutines.runBlocking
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
        val backend = BackendStandIn.start(0)
        // a host that resolves nowhere: the server is reached only through the proxy set below
        val port = backend.url().substringAfterLast(':')
        System.setProperty(App.BASE_URL_PROPERTY, "http://zenvevex.invalid:$port")
        try {
            val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
            @Suppress("DEPRECATION")
            settings.get().run {
                (findPreference("proxyHost") as EditTextPreference).text = "127.0.0.1"
                (findPreference("proxyPort") as EditTextPreference).text = port
            }
            settings.pause().stop()

            val login = runBlocking { await(ServiceRegistry.get(SessionApi::class.java).login("bob@example.com", "bob-pass", RequestContext.empty)) }
            assertTrue("$login", login is ApiSuccess)
        } finally {
            backend.stop()
            System.clearProperty(App.BASE_URL_PROPERTY)
        }
    }

    @Test
    fun logOutAsksTheMainScreenToLogTheAccountOut() {
        standIn.signIn("bob@example.com", "bob-pass")
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        @Suppress("DEPRECATION")
        val logOut = settings.preferenceScreen.run { (0 until preferenceCount).map { getPreference(it) } }.single { it.title == "Log out" }

        Robolectric.buildActivity(MainActivity::class.java, logOut.intent).setup()
        standIn.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        standIn.until { AccountManager.get(standIn.app).currentAccount == null }
    }
}
