/*
 * Contract for applying hostname and OkHttp protocol settings to a TLS socket, reading back the
 * negotiated protocol, and reporting whether the adapter applies to a socket and to the current
 * platform.
 */
package app.tls.conscrypt;

import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;

public interface SocketAdapter {
    void configureSocket(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols);

    String getSelectedProtocol(SSLSocket sslSocket);

    boolean isSupported();

    boolean matchesSocket(SSLSocket sslSocket);
}
