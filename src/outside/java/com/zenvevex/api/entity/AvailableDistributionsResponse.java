/*
 * Maps the JSON key distributions into a Distribution array; unlike the app listing, the getter
 * passes a null field through unchanged.
 */
package com.zenvevex.api.entity;

import com.google.gson.annotations.SerializedName;

public class AvailableDistributionsResponse extends BaseEntity {

    @SerializedName("distributions")
    private Distribution[] mDistributions;

    public AvailableDistributionsResponse(Distribution[] mDistributions) {
        this.mDistributions = mDistributions;
    }

    public Distribution[] getDistributions() {
        return mDistributions;
    }
}
