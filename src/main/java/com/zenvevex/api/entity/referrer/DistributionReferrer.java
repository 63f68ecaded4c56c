/*
 * Immutable holder for one referrer record read from JSON. The @Json annotations map the JSON keys
 * id, name and key onto accessKey, userDisplayName and onetimeToken, and @JsonClass asks Moshi for
 * a generated adapter that builds it through this constructor.
 */
package com.zenvevex.api.entity.referrer;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class DistributionReferrer {
    private final String accessKey;
    private final String userDisplayName;
    private final String onetimeToken;

    public DistributionReferrer(
            @Json(name = "id") String accessKey,
            @Json(name = "name") String userDisplayName,
            @Json(name = "key") String onetimeToken
    ) {
        this.accessKey = accessKey;
        this.userDisplayName = userDisplayName;
        this.onetimeToken = onetimeToken;
    }

    public final String getAccessKey() {
        return accessKey;
    }

    public final String getOnetimeToken() {
        return onetimeToken;
    }

    public final String getUserDisplayName() {
        return userDisplayName;
    }
}
