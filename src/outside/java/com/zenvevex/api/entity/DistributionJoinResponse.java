/*
 * Holds the result of joining a distribution: an identifier and a message, each read from the key
 * of the same name.
 */
package com.zenvevex.api.entity;

import com.google.gson.annotations.SerializedName;

public class DistributionJoinResponse extends BaseEntity {

    @SerializedName("identifier")
    private String mIdentifier;

    /**
     * When this object is the results of an ApiResponse, this message is separate from that
     * wrapper's own message key.
     */
    @SerializedName("message")
    private String mMessage;

    public DistributionJoinResponse(String mIdentifier, String mMessage) {
        this.mIdentifier = mIdentifier;
        this.mMessage = mMessage;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getMessage() {
        return mMessage;
    }
}
