/*
 * Decoded body carrying only the distributions array found under the JSON key of the same name.
 * Moshi's generated adapter builds it, and one getter exposes it.
 */
package com.zenvevex.api.entity.v1;

import com.zenvevex.api.entity.Distribution;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class AvailableDistributionsResponse {
    private final Distribution[] distributions;

    public AvailableDistributionsResponse(
            @Json(name = "distributions") Distribution[] distributions
    ) {
        this.distributions = distributions;
    }

    public final Distribution[] getDistributions() {
        return distributions;
    }
}
