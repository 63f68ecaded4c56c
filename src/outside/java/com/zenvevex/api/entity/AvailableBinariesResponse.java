/*
 * Maps the JSON key binaries into an AppPackage array; the getter returns the field as stored, so
 * callers must handle null.
 */
package com.zenvevex.api.entity;

import com.google.gson.annotations.SerializedName;

public class AvailableBinariesResponse extends BaseEntity {

    @SerializedName("binaries")
    private AppPackage[] mBinaries;

    public AvailableBinariesResponse(AppPackage[] binaries) {
        this.mBinaries = binaries;
    }

    public AppPackage[] getBinaries() {
        return mBinaries;
    }
}
