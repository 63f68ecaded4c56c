/*
 * Decoded body listing two groups of app packages, under my_apps and shared_apps, plus the
 * distributions array; Moshi's generated adapter builds it from those three JSON keys. The getters
 * return the stored arrays themselves, so a caller that modifies an element changes this instance.
 */
package com.zenvevex.api.entity.v1;

import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Distribution;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class AvailableAppResponse {
    private final AppPackage[] myApps;
    private final AppPackage[] sharedApps;
    private final Distribution[] distributions;

    public AvailableAppResponse(
            @Json(name = "my_apps") AppPackage[] myApps,
            @Json(name = "shared_apps") AppPackage[] sharedApps,
            @Json(name = "distributions") Distribution[] distributions
    ) {
        this.myApps = myApps;
        this.sharedApps = sharedApps;
        this.distributions = distributions;
    }

    public final Distribution[] getDistributions() {
        return distributions;
    }

    public final AppPackage[] getMyApps() {
        return myApps;
    }

    public final AppPackage[] getSharedApps() {
        return sharedApps;
    }
}
