/*
 * Changes a response's status to 406 when its API state header equals "error"; the body and the
 * other headers stay as received.
 */
package http.auth;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns a response whose X-ZENVEVEX-API-REAL-STATE header is "error" into a 406 response
 */
public final class ErrorStatusInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");

        Response response = chain.proceed(chain.request());

        // A missing header yields null, which is not equal to "error", so such responses pass
        // through unchanged.
        if (Intrinsics.areEqual(response.header("X-ZENVEVEX-API-REAL-STATE", null), "error")) {
            Response.Builder builder = response.newBuilder();
            builder.code(406);
            response = builder.build();
        }

        return response;
    }
}
