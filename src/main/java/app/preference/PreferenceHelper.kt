package app.preference

import android.content.SharedPreferences
import com.zenvevex.App
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * The proxy settings of the settings screen (pref_proxy: proxyHost, proxyPort, proxyUsername, proxyPassword, all
 * stored as text) read from the default SharedPreferences.
 */
class PreferenceHelper(private val preferences: SharedPreferences) {
    /** The HTTP proxy, or null (no proxy) while the host is blank or the port is not a port number. */
    val proxy: Proxy?
        get() {
            val host = preferences.getString("proxyHost", null)?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            val port = preferences.getString("proxyPort", null)?.trim()?.toIntOrNull()?.takeIf { it in 1..65535 } ?: return null
            return Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port))
        }

    val username: String
        get() = preferences.getString("proxyUsername", null).orEmpty()

    val password: String
        get() = preferences.getString("proxyPassword", null).orEmpty()

    /** True while requests go through a proxy. */
    fun isEnabled(): Boolean = proxy != null

    /** True when the app talks to the public service (no self-hosted server set). */
    fun isPublicBuild(): Boolean = System.getProperty(App.BASE_URL_PROPERTY) == null
}
