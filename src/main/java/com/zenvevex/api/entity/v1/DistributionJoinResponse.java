/*
 * Immutable result holding the identifier and message strings read from the JSON keys of the same
 * names. Moshi's generated adapter constructs it through the annotated constructor.
 */
package com.zenvevex.api.entity.v1;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class DistributionJoinResponse {
    private final String identifier;
    private final String message;

    public DistributionJoinResponse(
            @Json(name = "identifier") String identifier,
            @Json(name = "message") String message
    ) {
        this.identifier = identifier;
        this.message = message;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getMessage() {
        return message;
    }
}
