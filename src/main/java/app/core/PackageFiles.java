/*
 * Returns the base APK file of an installed package via PackageManager, or logs the name and
 * returns null when the package is not installed.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import logging.AppLogHub;

import java.io.File;

/**
 * Helpers to access files on the system
 */
public final class PackageFiles {
    public static File getApkFile(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // sourceDir is the base APK path only; split APKs of the package are not part of the
            // result.
            return new File(packageInfo.applicationInfo.sourceDir);
        }
        catch (PackageManager.NameNotFoundException e) {
            AppLogHub.logMessage("package not found: %s", packageName);
            return null;
        }
    }
}
