package http.auth;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * What the client's interceptors and authenticators ask of a request or a response; HttpUtils does the work.
 */
public interface ApiPolicy {
    default boolean isApiEndpoint(HttpUrl url) {
        return HttpUtils.isApiEndpoint(this, url);
    }

    default boolean exceedsFollowUps(Response response, int max) {
        return HttpUtils.exceedsFollowUps(this, response, max);
    }
}
