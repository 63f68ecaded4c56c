/*
 * Read-only version, SDK-range and SHA-1 signature-list accessors shared by every attribute set;
 * the SDK levels come back as boxed Integers.
 */
package app.deploy;

import java.util.List;

public interface BaseAttributeSet {
    public Integer targetSdkVersion();

    public List<String> contentsSha1Signatures();

    public String versionName();

    public Integer minSdkVersion();

    public long versionCode();

    public List<String> trustableSha1Signatures();

}
