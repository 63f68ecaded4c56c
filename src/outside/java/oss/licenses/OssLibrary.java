package oss.licenses;

import app.collections.l_2;

/**
 * Value type for one library entry. equals and hashCode both cover name, license and isUrl, so two
 * entries differing only in isUrl are not equal.
 */
public final class OssLibrary {
    private final String name;
    private final String license;
    private final boolean isUrl;

    public OssLibrary(String name, String license, boolean isUrl) {
        l_2.f(name, "name");
        l_2.f(license, "license");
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
        return l_2.a(this.name, ossLibrary.name) && l_2.a(this.license, ossLibrary.license) && this.isUrl == ossLibrary.isUrl;
    }

    public int hashCode() {
        // Combines the same three fields that equals compares, so equal instances always hash
        // alike.
        return (((this.name.hashCode() * 31) + this.license.hashCode()) * 31) + Boolean.hashCode(this.isUrl);
    }

    public String toString() {
        return "OssLibrary(name=" + this.name + ", license=" + this.license + ", isUrl=" + this.isUrl + ')';
    }
}
