/*
 * Read-only view of an installed package: its identity and version, install and update times in
 * milliseconds, two check flags, distribution id and APK MD5.
 */
package app.deploy;

public interface PackageAttributes {
    public String packageName();

    public long versionCode();

    public String versionName();

    public long lastUpdatedAtInMillis();

    public long installedAtInMillis();

    public boolean shouldCheckSignatures();

    public boolean shouldCheckRemote();

    public String distributionId();

    public String apkMd5();
}
