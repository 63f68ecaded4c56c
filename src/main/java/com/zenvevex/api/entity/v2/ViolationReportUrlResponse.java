package com.zenvevex.api.entity.v2;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import app.collections.Intrinsics;

/**
 * Moshi finds ViolationReportUrlResponseJsonAdapter by this class's name, so renaming either one
 * breaks the lookup.
 */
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
