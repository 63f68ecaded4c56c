/*
 * Maps the JSON lists my_apps, shared_apps and distributions into arrays through Gson field names,
 * for use as a typed results payload.
 */
package com.zenvevex.api.entity;

import com.google.gson.annotations.SerializedName;

public class AvailableAppResponse extends BaseEntity {

    @SerializedName("my_apps")
    private AppPackage[] mMyApps;

    @SerializedName("shared_apps")
    private AppPackage[] mSharedApps;

    @SerializedName("distributions")
    private Distribution[] mDistributions;

    public AvailableAppResponse(AppPackage[] mMyApps, AppPackage[] mSharedApps, Distribution[] mDistributions) {
        this.mMyApps = mMyApps;
        this.mSharedApps = mSharedApps;
        this.mDistributions = mDistributions;
    }

    /**
     * When the JSON lacks the key the field stays null, so it is replaced once by an empty array
     * and kept; this and the other two getters never return null.
     */
    public Distribution[] getDistributions() {
        if (mDistributions == null) {
            mDistributions = new Distribution[]{};
        }
        return mDistributions;
    }

    public AppPackage[] getMyApps() {
        if (mMyApps == null) {
            mMyApps = new AppPackage[]{};
        }
        return mMyApps;
    }

    public AppPackage[] getSharedApps() {
        if (mSharedApps == null) {
            mSharedApps = new AppPackage[]{};
        }
        return mSharedApps;
    }
}
