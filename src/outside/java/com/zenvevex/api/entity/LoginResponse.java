/*
 * Holds what a login call returns: an API token, a new-device flag, a display name, a user entity
 * and a gravatar hash. All fields are final, so values come only from the constructor or from Gson
 * setting them by reflection.
 */
package com.zenvevex.api.entity;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseEntity {

	@SerializedName("api_token")
	private final String mApiToken;

	/**
	 * A primitive, so it reads false rather than null when the JSON omits new_device.
	 */
	@SerializedName("new_device")
	private final boolean mNewDevice;

	/**
	 * Kept apart from the nested user entity below; both can arrive in one response.
	 */
	@SerializedName("name")
	private final String mName;

	@SerializedName("user")
	private final User mUser;

    @SerializedName("gravatar_hash")
	private final String mGravatarHash;

	public LoginResponse(String mApiToken,
                         boolean mNewDevice,
                         String mName,
                         User mUser,
                         String mGravatarHash) {
		this.mApiToken = mApiToken;
		this.mNewDevice = mNewDevice;
		this.mName = mName;
		this.mUser = mUser;
        this.mGravatarHash = mGravatarHash;
	}

	public String getApiToken() {
		return mApiToken;
	}

    public String getGravatarHash() {
        return mGravatarHash;
    }

	public String getName() {
		return mName;
	}

	public User getUser() {
		return mUser;
	}

	public boolean isNewDevice() {
		return mNewDevice;
	}
}
