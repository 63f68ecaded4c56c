package com.zenvevex.activity

import android.preference.EditTextPreference
import app.terms.ApiSuccess
import app.terms.SessionApi
import app.terms.ServiceRegistry
import app.terms.await
import backend.BackendStandIn
import com.zenvevex.App
import http.auth.RequestContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesActivityTest {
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
}
