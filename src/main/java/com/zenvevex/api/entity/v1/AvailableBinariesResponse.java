/*
 * Gson-mapped response that holds the array of app packages under the JSON key "binaries". The
 * getter returns the stored array reference itself.
 */
package com.zenvevex.api.entity.v1;

import com.zenvevex.api.entity.BaseEntity;
import com.google.gson.annotations.SerializedName;

public class AvailableBinariesResponse extends BaseEntity {
    @SerializedName("binaries")
    private com.zenvevex.api.entity.AppPackage[] mBinaries;

    public AvailableBinariesResponse(com.zenvevex.api.entity.AppPackage[] binaries) {
        mBinaries = binaries;
    }

    public com.zenvevex.api.entity.AppPackage[] getBinaries() {
        return mBinaries;
    }
}
