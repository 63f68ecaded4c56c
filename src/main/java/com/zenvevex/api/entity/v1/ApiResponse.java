/*
 * Generic wrapper whose single field holds whatever the JSON member results decodes to, with T
 * chosen by the caller.
 */
package com.zenvevex.api.entity.v1;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class ApiResponse<T> {
    private final T results;

    public ApiResponse(@Json(name = "results") T results) {
        this.results = results;
    }

    public final T getResults() {
        return this.results;
    }
}
