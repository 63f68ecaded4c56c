/*
 * Holds the result of registering: the created user and the API token issued for it, mapped by
 * Gson from user and api_token.
 */
package com.zenvevex.api.entity;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponse extends BaseEntity {

    @SerializedName("user")
    private User mUser;

    @SerializedName("api_token")
    private String mApiToken;

    public RegistrationResponse(User user, String apiToken) {
        this.mUser = user;
        this.mApiToken = apiToken;
    }

    public String getApiToken() {
        return mApiToken;
    }

    public User getUser() {
        return mUser;
    }
}
