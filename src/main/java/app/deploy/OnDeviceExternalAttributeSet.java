/*
 * Immutable snapshot of an app's package attributes as seen on the device, with no distribution
 * data: package name, versions, SDK bounds, signature lists and last-update time. All eight fields
 * drive equals, hashCode and toString. minSdkVersion is the only nullable field, so equals
 * compares it null-safely and hashCode counts a null as 0.
 */
package app.deploy;

import kotlin.jvm.internal.Intrinsics;


import java.util.List;

public final class OnDeviceExternalAttributeSet implements PackageAttributeSet {
    private final String packageName;
    private final long versionCode;
    private final String versionName;
    /**
     * targetSdkVersion is a primitive and cannot be null. minSdkVersion is a boxed Integer that
     * may be null, and the constructor checks neither.
     */
    private final int targetSdkVersion;
    private final Integer minSdkVersion;
    private final List<String> contentsSha1Signatures;
    private final List<String> trustableSha1Signatures;
    /**
     * No accessor returns this value, so it only affects equality, hashing and the string form.
     */
    private final long lastUpdatedAtInMillis;

    /**
     * Throws a NullPointerException for a null packageName, versionName or either signature list.
     * The lists are kept by reference, so changing them later changes the results of equals and
     * hashCode.
     */
    public OnDeviceExternalAttributeSet(String packageName, long versionCode, String versionName, int targetSdkVersion, Integer minSdkVersion, List<String> contentsSha1Signatures, List<String> trustableSha1Signatures, long lastUpdatedAtInMillis) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        Intrinsics.checkNotNullParameter(contentsSha1Signatures, "contentsSha1Signatures");
        Intrinsics.checkNotNullParameter(trustableSha1Signatures, "trustableSha1Signatures");
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.targetSdkVersion = targetSdkVersion;
        this.minSdkVersion = minSdkVersion;
        this.contentsSha1Signatures = contentsSha1Signatures;
        this.trustableSha1Signatures = trustableSha1Signatures;
        this.lastUpdatedAtInMillis = lastUpdatedAtInMillis;
    }

    @Override
    public String packageName() {
        return packageName;
    }

    @Override
    public Integer targetSdkVersion() {
        return targetSdkVersion;
    }

    @Override
    public List<String>     contentsSha1Signatures() {
        return contentsSha1Signatures;
    }

    @Override
    public String     versionName() {
        return versionName;
    }

    @Override
    public boolean equals(Object object) {
        if (this == (object)) return true;
        if (!(object instanceof OnDeviceExternalAttributeSet)) return false;
        OnDeviceExternalAttributeSet onDeviceExternalAttributeSet = (OnDeviceExternalAttributeSet) object;
        if (!Intrinsics.areEqual(this.packageName, onDeviceExternalAttributeSet.packageName)) return false;
        if (!(this.versionCode == onDeviceExternalAttributeSet.versionCode))
            return false;
        if (!Intrinsics.areEqual(this.versionName, onDeviceExternalAttributeSet.versionName))
            return false;
        if (!(this.targetSdkVersion == onDeviceExternalAttributeSet.targetSdkVersion))
            return false;
        if (!Intrinsics.areEqual(this.minSdkVersion, onDeviceExternalAttributeSet.minSdkVersion))
            return false;
        if (!Intrinsics.areEqual(this.contentsSha1Signatures, onDeviceExternalAttributeSet.contentsSha1Signatures)) return false;
        if (!Intrinsics.areEqual(this.trustableSha1Signatures, onDeviceExternalAttributeSet.trustableSha1Signatures)) return false;
        if (!(this.lastUpdatedAtInMillis == onDeviceExternalAttributeSet.lastUpdatedAtInMillis))
            return false;
        return true;
    }

    @Override
    public Integer minSdkVersion() {
        return minSdkVersion;
    }

    @Override
    public long versionCode() {
        return versionCode;
    }

    @Override
    public List<String> trustableSha1Signatures() {
        return trustableSha1Signatures;
    }

    @Override
    public int hashCode() {
        int result = packageName.hashCode();
        result = 31 * result + Long.hashCode(versionCode);
        result = 31 * result + this.versionName.hashCode();
        result = 31 * result + targetSdkVersion;

        // A null minSdkVersion contributes 0. For example, with result 3 this step gives aux 93,
        // and the next line computes 93*31 plus the hash of the contents list.
        int aux = 31 * result;
        if (minSdkVersion != null) {
            Integer minVer = this.minSdkVersion;
            aux += minVer.hashCode();
        }
        result = (aux) * 31 + contentsSha1Signatures.hashCode();
        result = 31 * result + trustableSha1Signatures.hashCode();
        result = 31 * result + Long.hashCode(lastUpdatedAtInMillis);

        return result;
    }

    @Override
    public String toString() {
        return ("OnDeviceExternalPackageAttributeSet(packageName=" + packageName + ","
            + " versionCode=" + versionCode + ", versionName=" + versionName + ", " +
            "targetSdkVersion=" + targetSdkVersion + ", minSdkVersion=" + minSdkVersion + ", " +
            "contentsSha1Signatures=" + contentsSha1Signatures + ", trustableSha1Signatures="
            + trustableSha1Signatures + ", lastUpdatedAtInMillis=" + lastUpdatedAtInMillis + ")");
    }
}
