/*
 * Forces https on every request. Requests to the API endpoint get client identity headers from the
 * SDK instance: package name, version name, instance id and a default API version. Requests to any
 * other host have every header with the client prefix removed, so these values are not sent there.
 */
package http.auth;

import java.io.IOException;

import app.deploy.SdkInstance;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.AppLogHub;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ClientIdentityInterceptor implements Interceptor, ApiPolicy {
    private final SdkInstance zenveVex;

    public ClientIdentityInterceptor(SdkInstance zenveVex) {
        Intrinsics.checkNotNullParameter(zenveVex, "zenveVex");
        this.zenveVex = zenveVex;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");

        Request original = chain.request();
        Headers headers = original.headers();
        Request.Builder newRequest = original.newBuilder();

        if (Intrinsics.areEqual(original.url().scheme(), "http")) {
            AppLogHub.instance.debug("make sure from http to https");
            // Only the scheme is replaced; host, path and query stay as they were.
            newRequest.url(original.url().newBuilder().scheme("https").build());
        }

        // Both the original and the upgraded URL are tested, so an https endpoint prefix still
        // matches a request that was written with http.
        if (isApiEndpoint(original.url()) || isApiEndpoint(newRequest.build().url())) {
            newRequest.header("X-ZENVEVEX-CLIENT-ID", "android/" + zenveVex.getPackageData().getAttributeSet().packageName());
            newRequest.header("X-ZENVEVEX-CLIENT-VERSION-NAME", zenveVex.getPackageData().getAttributeSet().versionName());
            newRequest.header("X-ZENVEVEX-ANDROID-DEVICE-TOKEN", zenveVex.getInstanceId());

            // A version set by the caller is kept; only a missing one defaults to 1.
            if (headers.get("X-ZENVEVEX-API-VERSION") == null) {
                newRequest.header("X-ZENVEVEX-API-VERSION", "1");
            }
        } else {
            // strip the client headers from requests to other hosts
            for (String name : headers.names()) {
                // The prefix match is case-sensitive, so a header written in another letter case
                // stays on the request.
                if (StringsKt.startsWith(name, "X-ZENVEVEX-", false)) {
                    newRequest.removeHeader(name);
                }
            }
        }

        return chain.proceed(newRequest.build());
    }

    public boolean isApiEndpoint(HttpUrl url) {
        return HttpUtils.isApiEndpoint(this, url);
    }
}
