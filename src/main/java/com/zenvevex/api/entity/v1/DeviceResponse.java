/*
 * Gson-mapped description of a registered device. Each field is bound to a snake_case JSON key,
 * and the values are set only through the constructor or by deserialization, with getters to read
 * them back.
 */
package com.zenvevex.api.entity.v1;

import com.zenvevex.api.entity.BaseEntity;
import com.google.gson.annotations.SerializedName;

public class DeviceResponse extends BaseEntity {
    @SerializedName("device_token")
    private String mDeviceToken;
    @SerializedName("push_token")
    private String mPushToken;
    @SerializedName("os_name")
    private String mOsName;
    /**
     * The JSON key "version" fills the OS version field, so a device's OS version travels under
     * that plain key.
     */
    @SerializedName("version")
    private String mOsVersion;
    @SerializedName("model_name")
    private String mModelName;

    public DeviceResponse(String deviceToken, String pushToken, String osName, String osVersion, String modelName) {
        mDeviceToken = deviceToken;
        mPushToken = pushToken;
        mOsName = osName;
        mOsVersion = osVersion;
        mModelName = modelName;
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
