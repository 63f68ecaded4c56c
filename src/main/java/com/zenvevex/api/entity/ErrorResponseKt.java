/*
 * Turns an HTTP error body into an ErrorResponse. It falls back to a SeriousErrorResponse of type
 * UNKNOWN when there is no body or the body can't be parsed.
 */
package com.zenvevex.api.entity;

import okhttp3.ResponseBody;

import api.json.MoshiFactory;

public final class ErrorResponseKt {
    public static final ErrorResponse toErrorResponse(ResponseBody responseBody) {
        if (responseBody == null) {
            return new SeriousErrorResponse("No content is available", ErrorType.UNKNOWN);
        }
        try {
            // string() reads the whole body and closes it, so the body cannot be read again
            // afterwards. A null parse result throws an IllegalArgumentException that the catch
            // below turns into the same fallback.
            ErrorResponse errorResponse = (ErrorResponse) MoshiFactory.INSTANCE.getMoshi().adapter(ErrorResponse.class).fromJson(responseBody.string());
            if (errorResponse == null) {
                throw new IllegalArgumentException("An unexpected error happened");
            }
            return errorResponse;
        } catch (Throwable throwable) {
            return new SeriousErrorResponse("Our server may have a trouble", ErrorType.UNKNOWN);
        }
    }
}
