/*
 * Carries a device record from the API as five strings mapped by Gson: a device token, a push
 * token, the OS name and version, and the model name. Values come either from Gson decoding or
 * from the constructor, and the getters only return them.
 */
package com.zenvevex.api.entity;

import com.google.gson.annotations.SerializedName;

public class DeviceResponse extends BaseEntity {

    @SerializedName("device_token")
    private String mDeviceToken;

    @SerializedName("push_token")
    private String mPushToken;

    @SerializedName("os_name")
    private String mOsName;

    /**
     * The JSON key is plain version, not os_version, yet it fills the OS version.
     */
    @SerializedName("version")
    private String mOsVersion;

    @SerializedName("model_name")
    private String mModelName;

    public DeviceResponse(String deviceToken,
                          String pushToken,
                          String osName,
                          String osVersion,
                          String modelName) {
        this.mDeviceToken = deviceToken;
        this.mPushToken = pushToken;
        this.mOsName = osName;
        this.mOsVersion = osVersion;
        this.mModelName = modelName;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getOsName() {
        return mOsName;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getPushToken() {
        return mPushToken;
    }
}
