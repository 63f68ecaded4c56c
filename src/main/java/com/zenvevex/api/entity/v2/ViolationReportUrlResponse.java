/*
 * Immutable holder for a single non-null url; @JsonClass(generateAdapter = true) makes Moshi look
 * up ViolationReportUrlResponseJsonAdapter to convert it.
 */
package com.zenvevex.api.entity.v2;

import kotlin.jvm.internal.Intrinsics;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;


@JsonClass(generateAdapter = true)
public final class ViolationReportUrlResponse {

    private final String url;

    public ViolationReportUrlResponse(@Json(name = "url") String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }
}
