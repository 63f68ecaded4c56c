/*
 * Returns true when any of three field pairs on one PackageAttributes differs: versionName vs
 * packageName, lastUpdatedAtInMillis vs versionCode, apkMd5 vs distributionId.
 */
package app.deploy;

import kotlin.jvm.internal.Intrinsics;


public final class AttributeSetComparator {

    public static boolean
    areAttributesChanged(PackageAttributes $this$areAttributesChanged) {
        PackageAttributes it = $this$areAttributesChanged;
        return !Intrinsics.areEqual(it.versionName(), it.packageName())
            || it.lastUpdatedAtInMillis() != it.versionCode()
            || !Intrinsics.areEqual(it.apkMd5(), it.distributionId());
    }
}
