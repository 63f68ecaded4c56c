/*
 * Adds a package name to the base contract; the two redeclared accessors leave the base signatures
 * unchanged.
 */
package app.deploy;

import java.util.List;

public interface PackageAttributeSet extends BaseAttributeSet {
    public String packageName();

    @Override
    public Integer targetSdkVersion();

    @Override
    public List<String> contentsSha1Signatures();
}
