/*
 * Builds and holds one shared OkHttpClient with authorization, client-identity and error-status
 * interceptors, token reauthentication, an optional disk cache and proxy settings read from the
 * preference helper. The client is built lazily on first read of client, and the constructor
 * queues a task that does that read. recreateClient swaps in a client derived from the previous
 * one with fresh proxy settings, then calls onClientRecreated on each registered ClientListener.
 * notifyInitialized calls onClientInitialized instead. Listeners sit in a copy-on-write list, so
 * adding one while a notification loop runs is allowed.
 */
package app.imagecache

import android.content.Context
import app.account.AccountManager
import app.deploy.SdkInstance
import app.extensions.ContextExtensionsKt
import app.extensions.ZenveVexExtensionsKt
import http.auth.AuthorizationInterceptor
import http.auth.ClientIdentityInterceptor
import http.auth.ErrorStatusInterceptor
import http.auth.ProxyAuthenticator
import http.auth.ProxyAuthorizationInterceptor
import http.auth.TokenReauthenticator
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import logging.AppLogHub
import okhttp3.Authenticator
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class HttpClientProvider(private val context: Context) {
  /**
   * Runs only the proxy log task, so the first buildClient usually happens on this thread instead
   * of the caller's.
   */
  private val executor = Executors.newSingleThreadExecutor()
  /**
   * May be null, in which case buildClient adds no cache.
   */
  private val cacheDir = ContextExtensionsKt.findCacheFile(context, "request")
  private val settings = ZenveVexExtensionsKt.createPreferenceHelper(context)
  private val callbacks = CopyOnWriteArrayList<ClientListener>()

  /**
   * PUBLICATION lets concurrent first reads each run buildClient, but every reader gets the first
   * value stored.
   */
  private var lazyClient: Lazy<OkHttpClient> =
      lazy(LazyThreadSafetyMode.PUBLICATION) { buildClient() }

  // Reads the current lazy, so the client that recreateClient assigns replaces the old one.
  val client: OkHttpClient
    get() = lazyClient.value

  init {
    scheduleProxyCheck()
  }

  private fun buildClient(): OkHttpClient {
    val builder = OkHttpClient.Builder()
    val unit = TimeUnit.MINUTES
    builder.readTimeout(1, unit)
    builder.connectTimeout(1, unit)
    builder.followRedirects(true)
    builder.followSslRedirects(true)
    // Application interceptors run once per call, while network interceptors run for each network
    // request, redirects included, and never for cache hits.
    builder.addInterceptor(AuthorizationInterceptor(AccountManager.get(context)))
    builder.addNetworkInterceptor(ClientIdentityInterceptor(SdkInstance.create(context)))
    builder.authenticator(TokenReauthenticator(AccountManager.get(context)))
    if (cacheDir != null) {
      builder.cache(Cache(cacheDir, 67108864L))
    }
    builder.proxy(settings.proxy)
    val username = settings.username
    val password = settings.password
    // Proxy credentials are added only when both values are non-blank.
    if (!username.isBlank() && !password.isBlank()) {
      builder.addInterceptor(ProxyAuthorizationInterceptor(username, password))
      builder.proxyAuthenticator(ProxyAuthenticator(username, password))
    }
    // These are added after ClientIdentityInterceptor, so they sit closer to the network.
    for (next in interceptors) {
      builder.addNetworkInterceptor(next)
    }
    return builder.build()
  }

  /**
   * newBuilder keeps the old client's interceptors, cache and timeouts, so only the proxy parts
   * change.
   */
  private fun withProxySettings(httpClient: OkHttpClient): OkHttpClient {
    val builder = httpClient.newBuilder()
    // The previous settings' credentials go, so that only the current ones are sent.
    builder.interceptors().removeAll { it is ProxyAuthorizationInterceptor }
    // Reset first so that, when credentials are now blank, no earlier authenticator stays in
    // place.
    builder.proxyAuthenticator(Authenticator.NONE)
    builder.proxy(settings.proxy)
    run {
      val username = settings.username
      val password = settings.password
      if (!username.isBlank() && !password.isBlank()) {
        builder.addInterceptor(ProxyAuthorizationInterceptor(username, password))
        builder.proxyAuthenticator(ProxyAuthenticator(username, password))
      }
    }
    return builder.build()
  }

  private fun scheduleProxyCheck() {
    executor.submit {
      if (client.proxy != null) {
        AppLogHub.logger.info("proxy is enabled on requests")
      } else {
        AppLogHub.logger.info("proxy is not enabled on requests")
      }
    }
  }

  fun addCallback(callback: ClientListener) {
    callbacks.add(callback)
  }

  fun notifyInitialized() {
    for (listener in callbacks) {
      listener.onClientInitialized(this)
    }
  }

  fun recreateClient() {
    // An unbuilt client needs nothing, because its first read runs buildClient with the current
    // settings.
    if (!lazyClient.isInitialized()) {
      AppLogHub.logger.info("http client has not been initialized yet, so we don't need to do anything.")
      return
    }
    // Captured before reassignment so the new lazy derives from the old client and not from
    // itself.
    val previous = client
    // Built on first read, for example when a listener reads handler.client.
    lazyClient = lazy(LazyThreadSafetyMode.PUBLICATION) { withProxySettings(previous) }
    for (listener in callbacks) {
      listener.onClientRecreated(this)
    }
  }

  interface ClientListener {
    fun onClientRecreated(handler: HttpClientProvider)
    fun onClientInitialized(handler: HttpClientProvider)
  }

  companion object ProviderCompanion {
    private val interceptors = listOf<Interceptor>(
        ErrorStatusInterceptor()
    )
  }
}
