/*
 * Gson-mapped registration result pairing the user entity with an API token, read from JSON keys
 * "user" and "api_token".
 */
package com.zenvevex.api.entity.v1;

import com.zenvevex.api.entity.BaseEntity;
import com.google.gson.annotations.SerializedName;

public class RegistrationResponse extends BaseEntity {
    @SerializedName("user")
    private com.zenvevex.api.entity.User mUser;

    @SerializedName("api_token")
    private String mApiToken;

    public RegistrationResponse(com.zenvevex.api.entity.User user, String apiToken) {
        mUser = user;
        mApiToken = apiToken;
    }

    public String getApiToken() {
        return mApiToken;
    }

    public com.zenvevex.api.entity.User getUser() {
        return mUser;
    }
}
