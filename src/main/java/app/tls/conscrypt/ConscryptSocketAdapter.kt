/*
 * Lets OkHttp configure ALPN on TLS sockets from Conscrypt; each method first checks that the
 * socket belongs to Conscrypt and leaves any other socket untouched. The companion factory creates
 * a new adapter only for Conscrypt sockets on a platform where Conscrypt is supported.
 */
package app.tls.conscrypt

import app.tls.conscrypt.LazySocketAdapter.SocketAdapterFactory
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import org.conscrypt.Conscrypt

class ConscryptSocketAdapter : SocketAdapter {
    override fun matchesSocket(sslSocket: SSLSocket): Boolean = Conscrypt.isConscrypt(sslSocket)

    override fun isSupported(): Boolean = ConscryptPlatform.isSupported

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Returns null for other sockets; for a Conscrypt socket it returns whatever Conscrypt
        // reports as the negotiated application protocol.
        return if (matchesSocket(sslSocket)) {
            Conscrypt.getApplicationProtocol(sslSocket)
        } else {
            null
        }
    }

    override fun configureSocket(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (matchesSocket(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true)
            // The Protocol values are turned into ALPN name strings in the order given.
            Conscrypt.setApplicationProtocols(
                sslSocket,
                Platform.alpnProtocolNames(protocols).toTypedArray()
            )
        }
    }

    companion object {
        private val factory: SocketAdapterFactory = object : SocketAdapterFactory {
            override fun matches(sslSocket: SSLSocket): Boolean =
                ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)

            override fun create(sslSocket: SSLSocket): SocketAdapter = ConscryptSocketAdapter()
        }

        fun getFactory(): SocketAdapterFactory = factory
    }
}
