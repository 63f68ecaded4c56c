/*
 * Immutable value holding both the package and the distribution attributes of an app as seen on
 * the device, including last-update time, revision and APK MD5. Every field takes part in equals,
 * hashCode and toString, so two instances match only when all twelve agree. distributionId is the
 * one reference field the constructor leaves unchecked, so it may be null, and hashCode treats a
 * null there as 0.
 */
package app.deploy;

import kotlin.jvm.internal.Intrinsics;


import java.util.List;

public final class OnDeviceDistributionAttributeSet
    implements PackageAttributeSet, DistributionAttributeSet {
    private final String packageName;
    private final long versionCode;
    private final String versionName;
    /**
     * Stored as primitive ints, so targetSdkVersion() and minSdkVersion() box these on return and
     * never yield null, unlike the nullable Integer fields in the other attribute sets.
     */
    private final int targetSdkVersion;
    private final int minSdkVersion;
    private final List<String> contentsSha1Signatures;
    private final List<String> trustableSha1Signatures;
    /**
     * Like apkMd5, this field has no accessor in this class, so it is reachable only through
     * equals, hashCode and toString.
     */
    private final long lastUpdatedAtInMillis;
    private final int revision;
    private final String distributionId;
    private final String appOwnerName;
    private final String apkMd5;

    /**
     * Fails fast with a NullPointerException naming the parameter if any of the six checked
     * references is null, while distributionId may be null. The lists are stored by reference, not
     * copied.
     */
    public OnDeviceDistributionAttributeSet(String packageName, long versionCode, String versionName, int targetSdkVersion, int minSdkVersion, List<String> contentsSha1Signatures, List<String> trustableSha1Signatures, long lastUpdatedAtInMillis, int revision, String distributionId, String appOwnerName, String apkMd5) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        Intrinsics.checkNotNullParameter(contentsSha1Signatures, "contentsSha1Signatures");
        Intrinsics.checkNotNullParameter(trustableSha1Signatures, "trustableSha1Signatures");
        Intrinsics.checkNotNullParameter(appOwnerName, "appOwnerName");
        Intrinsics.checkNotNullParameter(apkMd5, "apkMd5");
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.targetSdkVersion = targetSdkVersion;
        this.minSdkVersion = minSdkVersion;
        this.contentsSha1Signatures = contentsSha1Signatures;
        this.trustableSha1Signatures = trustableSha1Signatures;
        this.lastUpdatedAtInMillis = lastUpdatedAtInMillis;
        this.revision = revision;
        this.distributionId = distributionId;
        this.appOwnerName = appOwnerName;
        this.apkMd5 = apkMd5;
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
    public String distributionId() {
        return distributionId;
    }

    @Override
    public String appOwnerName() {
        return appOwnerName;
    }

    @Override
    public List<String> contentsSha1Signatures() {
        return contentsSha1Signatures;
    }

    @Override
    public String versionName() {
        return versionName;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof OnDeviceDistributionAttributeSet)) return false;
        OnDeviceDistributionAttributeSet onDeviceDistributionAttributeSet = (OnDeviceDistributionAttributeSet) object;
        if (!Intrinsics.areEqual(packageName, onDeviceDistributionAttributeSet.packageName)) return false;
        if (versionCode != onDeviceDistributionAttributeSet.versionCode) return false;
        if (!Intrinsics.areEqual(versionName, onDeviceDistributionAttributeSet.versionName)) return false;
        if (!(targetSdkVersion == onDeviceDistributionAttributeSet.targetSdkVersion)) return false;
        if (!(minSdkVersion == onDeviceDistributionAttributeSet.minSdkVersion)) return false;
        if (!Intrinsics.areEqual(contentsSha1Signatures, onDeviceDistributionAttributeSet.contentsSha1Signatures)) return false;
        if (!Intrinsics.areEqual(trustableSha1Signatures, onDeviceDistributionAttributeSet.trustableSha1Signatures)) return false;
        if (lastUpdatedAtInMillis != onDeviceDistributionAttributeSet.lastUpdatedAtInMillis) return false;
        if (!(revision == onDeviceDistributionAttributeSet.revision))
            return false;
        if (!Intrinsics.areEqual(distributionId, onDeviceDistributionAttributeSet.distributionId)) return false;
        if (!Intrinsics.areEqual(appOwnerName, onDeviceDistributionAttributeSet.appOwnerName))
            return false;
        if (!Intrinsics.areEqual(apkMd5, onDeviceDistributionAttributeSet.apkMd5)) return false;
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
        result = 31 * result + versionName.hashCode();
        result = 31 * result + targetSdkVersion;
        result = 31 * result + minSdkVersion;
        result = 31 * result + contentsSha1Signatures.hashCode();
        result = 31 * result + trustableSha1Signatures.hashCode();
        result = 31 * result + Long.hashCode(lastUpdatedAtInMillis);
        result = 31 * result + revision;
        // When distributionId is null this step adds nothing and aux stays result*31. For example,
        // a running result of 2 leaves aux at 62 before appOwnerName is folded in.
        int aux = result * 31;
        if (this.distributionId != null) {
            String d = this.distributionId;
            aux = aux + d.hashCode();
        }
        result = aux;
        result = 31 * result + appOwnerName.hashCode();
        result = 31 * result + apkMd5.hashCode();

        return result;
    }

    /**
     * Revision is not part of either interface, so callers need this concrete type to read it.
     */
    public int getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        return ("OnDeviceZenveVexPackageAttributeSet(packageName=" + packageName
            + ", versionCode=" + versionCode + ", versionName=" + versionName + ", " +
            "targetSdkVersion=" + targetSdkVersion + ", minSdkVersion=" + minSdkVersion + ", " +
            "contentsSha1Signatures=" + contentsSha1Signatures + ", trustableSha1Signatures="
            + trustableSha1Signatures + ", lastUpdatedAtInMillis=" + lastUpdatedAtInMillis + ", " +
            "revision=" + revision + ", distributionId=" + distributionId + ", appOwnerName=" +
            appOwnerName + ", apkMd5=" + apkMd5 + ')');
    }
}
