/*
 * Immutable value for one open-source library: its name, its license text, and a flag saying
 * whether that text is a single URL. Equality and hashing use all three fields, so two entries
 * differ even when only the flag differs.
 */
package oss.licenses;

import kotlin.jvm.internal.Intrinsics;

public final class OssLibrary {
    private final String name;
    private final String license;
    private final boolean isUrl;

    /**
     * Name and license must be non-null; the Kotlin checks throw if either is null.
     */
    public OssLibrary(String name, String license, boolean isUrl) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(license, "license");
        this.name = name;
        this.license = license;
        this.isUrl = isUrl;
    }

    public final String getLicense() {
        return this.license;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isUrl() {
        return this.isUrl;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OssLibrary)) {
            return false;
        }
        OssLibrary ossLibrary = (OssLibrary) obj;
        return Intrinsics.areEqual(this.name, ossLibrary.name) && Intrinsics.areEqual(this.license, ossLibrary.license) && this.isUrl == ossLibrary.isUrl;
    }

    public int hashCode() {
        // Combines the name, license and flag hashes with the usual multiplier of 31, so objects
        // that are equal by equals get the same hash.
        return (((this.name.hashCode() * 31) + this.license.hashCode()) * 31) + Boolean.hashCode(this.isUrl);
    }

    public String toString() {
        return "OssLibrary(name=" + this.name + ", license=" + this.license + ", isUrl=" + this.isUrl + ')';
    }
}
