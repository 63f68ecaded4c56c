/*
 * Tests start a backend on a free port before each test and pass its URL to the app through the
 * App.BASE_URL_PROPERTY system property. They sign in through SessionApi and store the returned
 * user and token under the "<legacy>" account in AccountManager. They then fetch the accessible
 * apps with a RequestContext that names that account. The last test swaps App's shared HTTP client
 * for one built from the auth interceptors and a counting token source. After each test the
 * account is removed, the backend is stopped and the property is cleared.
 */
package app.terms

import app.account.AccountManager
import app.account.AccountTokens
import backend.BackendStandIn
import com.zenvevex.App
import com.zenvevex.api.entity.ErrorType
import com.zenvevex.api.entity.User
import com.zenvevex.api.entity.v1.LoginResponse
import http.auth.AuthorizationInterceptor
import http.auth.ErrorStatusInterceptor
import http.auth.RequestContext
import http.auth.TokenReauthenticator
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** API calls through ServiceRegistry and App's shared client against the in-process backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServiceRegistryTest {
    private lateinit var backend: BackendStandIn
    private val legacy = RequestContext("<legacy>")
    private val accounts get() = AccountManager.get(App.instance)

    @Before
    fun startBackend() {
        // Port 0 asks for any free port; backend.url() reports the address actually bound, which
        // the property then hands to the app.
        backend = BackendStandIn.start(0)
        System.setProperty(App.BASE_URL_PROPERTY, backend.url())
    }

    @After
    fun stopBackend() {
        // Removes the account the tests log in under, so each test sets its own token.
        accounts.removeAccount("<legacy>")
        backend.stop()
        System.clearProperty(App.BASE_URL_PROPERTY)
    }

    private fun logIn(): LoginResponse = runBlocking {
        // The login call carries RequestContext.empty because no account holds a token yet. The
        // cast fails the test if the call did not succeed.
        val login = await(ServiceRegistry.get(SessionApi::class.java).login("bob@example.com", "bob-pass", RequestContext.empty))
        (login as ApiSuccess).value.results
    }

    /**
     * Uses legacy, so the token is whatever the "<legacy>" account holds when the call is made.
     */
    private fun fetchApps() = runBlocking { await(ServiceRegistry.get(AppListApi::class.java).fetchAccessibleAppsAndDistributions(legacy)) }

    @Test
    fun theAccountsAppsAndDistributionsComeBackInTheEntities() {
        val login = logIn()
        accounts.login("<legacy>", login.user, login.apiToken)

        val apps = (fetchApps() as ApiSuccess).value.results

        assertEquals(0, apps.myApps.size)
        assertEquals("com.example.notes", apps.sharedApps.single().packageName)
        assertEquals("Notes beta", apps.distributions.single().title)
        assertEquals(2, apps.distributions.single().application.revision)
    }

    @Test
    fun aBadTokenEndsInApiFailureWithTheServersError() {
        accounts.login("<legacy>", User("bob", null), "not-a-token")

        // With a made-up token the backend answers 401. The expected ApiFailure carries the
        // server's message, ErrorType.UNAUTHORIZED_REQUEST and the status.
        assertEquals(ApiFailure<Nothing>(ApiError("You are not authenticated", ErrorType.UNAUTHORIZED_REQUEST), 401), fetchApps())
    }

    @Test
    fun aRequestSentBeforeTheTokenWasStoredGetsItFromTokenReauthenticator() {
        val token = logIn().apiToken
        var asked = 0
        // none when the request leaves, stored by the time the sign-in redirect answers 401
        val tokens = object : AccountTokens {
            // asked++ == 0 compares the old value, so the first lookup gets null and every later
            // lookup gets the real token.
            override fun getAccountToken(accountId: String) = if (asked++ == 0) null else token
        }
        // Requests made after this line pass through only these three stages: the authorization
        // interceptor, the reauthenticator on 401, and the network error-status interceptor.
        App.instance.appComponent.httpClient = OkHttpClient.Builder()
            .addInterceptor(AuthorizationInterceptor(tokens))
            .authenticator(TokenReauthenticator(tokens))
            .addNetworkInterceptor(ErrorStatusInterceptor())
            .build()

        val apps = (fetchApps() as ApiSuccess).value.results

        // There are exactly two lookups: one when the request first left, and one by
        // TokenReauthenticator after the 401.
        assertEquals(2, asked)
        assertEquals("Notes beta", apps.distributions.single().title)
    }
}
