/*
 * Helpers that take an ApiPolicy. One measures how long a chain of prior responses is, up to a
 * limit. The other tests whether a URL falls under the configured API endpoint.
 */
package http.auth;

import com.zenvevex.App;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.AppLogHub;

import okhttp3.HttpUrl;
import okhttp3.Response;

final public class HttpUtils {
    public static boolean exceedsFollowUps(final ApiPolicy apiPolicy, final Response response, final int max) {
        Intrinsics.checkNotNullParameter(response, "<this>");
        // A max of zero or less is rejected, because the count below starts at 1 and would always
        // be reached.
        if (max <= 0) {
            throw new IllegalStateException("max must be greater than 0");
        }

        if (max > 20) {
            AppLogHub.instance.debug("This is meaningless because okhttp3.internal.http.RetryAndFollowUpInterceptor#MAX_FOLLOW_UPS is the CAP");
        }

        int count = 0;

        Response target = response;
        // Counts the response and its priors, stopping at max. With max 2, a response that has one
        // prior counts 2 and returns true; a lone response counts 1 and returns false.
        while (target != null) {
            count++;

            if (count >= max) {
                break;
            }

            target = target.priorResponse();
        }

        return count >= max;
    }

    public static boolean isApiEndpoint(final ApiPolicy apiPolicy, final HttpUrl request) {
        Intrinsics.checkNotNullParameter(request, "<this>");

        String urlString = request.toString();
        String endpoint = App.getApiEndpoint();
        Intrinsics.checkNotNullExpressionValue(endpoint, "getApiEndpoint(...)");

        // Case-insensitive prefix test on the whole URL string, so anything after the endpoint,
        // such as a path or query, does not affect the result.
        return StringsKt.startsWith(urlString, endpoint, true);
    }
}
