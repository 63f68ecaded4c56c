/*
 * Immutable distribution attributes for an app as described remotely: version, SDK bounds,
 * signature lists, revision, distribution id, owner name and APK MD5, but no last-update time. It
 * implements only DistributionAttributeSet, so packageName is held for equality, hashing and
 * printing but has no accessor. Here targetSdkVersion is the nullable boxed field and
 * minSdkVersion is the primitive, the reverse of the external on-device set. Both targetSdkVersion
 * and distributionId count as 0 in hashCode when null.
 */
package app.deploy;

import kotlin.jvm.internal.Intrinsics;


import java.util.List;

public final class RemoteDistributionAttributeSet implements DistributionAttributeSet {
    private final String packageName;
    private final long versionCode;
    private final String versionName;
    private final Integer targetSdkVersion;
    private final int minSdkVersion;
    private final List<String> contentsSha1Signatures;
    private final List<String> trustableSha1Signatures;
    private final int revision;
    private final String distributionId;
    private final String appOwnerName;
    private final String apkMd5;

    /**
     * Rejects a null packageName, versionName, either list, appOwnerName or apkMd5 with a
     * NullPointerException, while targetSdkVersion and distributionId may be null. The lists are
     * stored without copying.
     */
    public RemoteDistributionAttributeSet(String packageName, long versionCode, String versionName, Integer targetSdkVersion, int minSdkVersion, List<String> contentsSha1Signatures, List<String> trustableSha1Signatures, int revision, String distributionId, String appOwnerName, String apkMd5) {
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
        this.revision = revision;
        this.distributionId = distributionId;
        this.appOwnerName = appOwnerName;
        this.apkMd5 = apkMd5;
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
        if (!(object instanceof RemoteDistributionAttributeSet)) return false;
        RemoteDistributionAttributeSet remoteDistributionAttributeSet = (RemoteDistributionAttributeSet) object;
        if (!Intrinsics.areEqual(packageName, remoteDistributionAttributeSet.packageName)) return false;
        if (versionCode != remoteDistributionAttributeSet.versionCode) return false;
        if (!Intrinsics.areEqual(versionName, remoteDistributionAttributeSet.versionName)) return false;
        if (!Intrinsics.areEqual(targetSdkVersion, remoteDistributionAttributeSet.targetSdkVersion)) return false;
        if (!(minSdkVersion == remoteDistributionAttributeSet.minSdkVersion)) return false;
        if (!Intrinsics.areEqual(contentsSha1Signatures, remoteDistributionAttributeSet.contentsSha1Signatures)) return false;
        if (!Intrinsics.areEqual(trustableSha1Signatures, remoteDistributionAttributeSet.trustableSha1Signatures)) return false;
        if (!(revision == remoteDistributionAttributeSet.revision))
            return false;
        if (!Intrinsics.areEqual(distributionId, remoteDistributionAttributeSet.distributionId)) return false;
        if (!Intrinsics.areEqual(appOwnerName, remoteDistributionAttributeSet.appOwnerName))
            return false;
        if (!Intrinsics.areEqual(apkMd5, remoteDistributionAttributeSet.apkMd5)) return false;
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
        // The fields are folded in the same order that equals checks them, so equal instances
        // always produce the same hash.
        int result = packageName.hashCode();
        result = 31 * result + Long.hashCode(versionCode);
        result = 31 * result + versionName.hashCode();

        // A null targetSdkVersion adds 0 here, and the next two lines amount to 31*aux +
        // minSdkVersion.
        int aux = 31 * result;
        if (targetSdkVersion != null) {
            Integer target = this.targetSdkVersion;
            aux += target.hashCode();
        }

        result = 31 * aux;
        result += +minSdkVersion;
        result = 31 * result + contentsSha1Signatures.hashCode();
        result = 31 * result + trustableSha1Signatures.hashCode();
        // This equals 31*result + revision, and the next line's extra 31 opens the slot for
        // distributionId. For example, result 1 and revision 2 give 33 and then 1023, which stays
        // 1023 when distributionId is null.
        result = revision + (31 * result);
        result = 31 * result;
        if (distributionId != null) {
            String it = distributionId;
            result = (result + it.hashCode());
        }
        result = 31 * result + appOwnerName.hashCode();
        result = 31 * result + apkMd5.hashCode();

        return result;
    }

    /**
     * Revision is outside both interfaces, so it can only be read through this concrete type.
     */
    public int getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        return ("RemoteZenveVexPackageAttributeSet(packageName=" + packageName +
            ", versionCode=" + versionCode + ", versionName=" + versionName + ", " +
            "targetSdkVersion=" + targetSdkVersion + ", minSdkVersion=" + minSdkVersion + ", " +
            "contentsSha1Signatures=" + contentsSha1Signatures + ", trustableSha1Signatures=" +
            trustableSha1Signatures + ", revision=" + revision + ", distributionId=" +
            distributionId + ", appOwnerName=" + appOwnerName + ", apkMd5=" + apkMd5 + ')');
    }
}
