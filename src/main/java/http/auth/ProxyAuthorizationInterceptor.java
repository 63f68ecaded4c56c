/*
 * Adds Basic proxy credentials to every request before it is sent, without waiting for a
 * challenge. The username and password are fixed at construction and must be non-null.
 */
package http.auth;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ProxyAuthorizationInterceptor implements Interceptor {
    private final String username;
    private final String password;

    public ProxyAuthorizationInterceptor(String username, String password) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        this.username = username;
        this.password = password;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");

        Request.Builder newRequest = chain.request().newBuilder();
        // header() replaces any Proxy-Authorization value already on the request, so these
        // credentials take precedence.
        newRequest.header("Proxy-Authorization", Credentials.basic(username, password));

        return chain.proceed(newRequest.build());
    }
}
