/*
 * Answers authentication challenges by retrying the request with Basic proxy credentials built
 * from the stored username and password.
 */
package http.auth;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class ProxyAuthenticator implements Authenticator, ApiPolicy {
    private final String username;
    private final String password;

    public ProxyAuthenticator(String username, String password) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        this.username = username;
        this.password = password;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // With max 2, any response that already has a prior response counts as exceeded, so this
        // gives up after a single retry in the chain.
        if (exceedsFollowUps(response, 2)) {
            return null;
        }

        // If the failed request already carried credentials, sending them again would repeat the
        // failure, so null stops the retry.
        if (response.request().header("Proxy-Authorization") != null) {
            return null;
        }

        return response.request().newBuilder().header("Proxy-Authorization", Credentials.basic(username, password)).build();
    }

    public boolean exceedsFollowUps(Response response, int max) {
        return HttpUtils.exceedsFollowUps(this, response, max);
    }
}
