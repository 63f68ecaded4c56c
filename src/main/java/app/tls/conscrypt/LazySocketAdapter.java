/*
 * Builds the real SocketAdapter lazily from a factory, on the first socket the factory matches,
 * and reuses that single delegate for every later call. matchesSocket asks the factory directly,
 * and isSupported always reports true. Until a matching socket arrives, protocol queries return
 * null and configuration does nothing.
 */
package app.tls.conscrypt;

import java.util.List;

import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Protocol;

public final class LazySocketAdapter implements SocketAdapter {
    private SocketAdapter delegate;
    private final SocketAdapterFactory factory;

    public interface SocketAdapterFactory {
        SocketAdapter create(SSLSocket socket);

        boolean matches(SSLSocket socket);
    }

    public LazySocketAdapter(SocketAdapterFactory socketAdapterFactory) {
        Intrinsics.checkNotNullParameter(socketAdapterFactory, "socketAdapterFactory");
        this.factory = socketAdapterFactory;
    }

    // Creates the delegate on first use for a socket the factory accepts.
    private final synchronized SocketAdapter resolveDelegate(SSLSocket socket) {
        // synchronized makes create run at most once under concurrent calls. Once a delegate
        // exists, matches is no longer consulted, so later sockets reuse the first delegate.
        if (this.delegate == null && this.factory.matches(socket)) {
            this.delegate = this.factory.create(socket);
        }
        return this.delegate;
    }

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        return this.factory.matches(sslSocket);
    }

    @Override
    public boolean isSupported() {
        // Support is reported unconditionally; whether a socket is handled is decided by
        // matchesSocket and the factory.
        return true;
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        SocketAdapter socketAdapterResolveDelegate = resolveDelegate(sslSocket);
        // Null means no matching socket has produced a delegate yet; for example, a first
        // non-matching socket yields a null protocol.
        if (socketAdapterResolveDelegate != null) {
            return socketAdapterResolveDelegate.getSelectedProtocol(sslSocket);
        }
        return null;
    }

    @Override
    public void configureSocket(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        SocketAdapter socketAdapterResolveDelegate = resolveDelegate(sslSocket);
        // Without a delegate the socket is left unconfigured, and no error is raised.
        if (socketAdapterResolveDelegate != null) {
            socketAdapterResolveDelegate.configureSocket(sslSocket, hostname, protocols);
        }
    }
}
