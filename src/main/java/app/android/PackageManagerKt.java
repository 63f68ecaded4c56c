/*
 * Gives each PackageManager query one signature across SDK levels. Callers pass any number of
 * flags, which are folded into one long through Flags.combine starting from 0L, so an empty list
 * queries with 0. On API 33 and above the value is wrapped in a PackageInfoFlags,
 * ComponentInfoFlags or ResolveInfoFlags object; below that it is cast to int.
 * getPackageInfoCompat and getProviderInfoCompat rethrow checked exceptions such as
 * NameNotFoundException without declaring them, so callers must catch them by type, as
 * AndroidCompatKt.getInstalledPackageInfo does.
 */
package app.android;

import kotlin.jvm.internal.Intrinsics;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import app.flags.Flags;

import java.util.List;

public final class PackageManagerKt {
    /**
     * Lists installed packages; checkNotNull makes a null list from the platform fail here instead
     * of reaching callers.
     */
    public static final List<PackageInfo> getInstalledPackagesCompat(PackageManager packageManager, Number... flags) {
        Intrinsics.checkNotNullParameter(packageManager, "<this>");
        Intrinsics.checkNotNullParameter(flags, "flags");

        Number combined = 0L;
        for (Number flag : flags) {
            // With flags 1 and 4 the fold runs combine(0, 1) and then combines that result with 4.
            combined = Flags.combine(combined, flag);
        }
        long flagsValue = combined.longValue();

        if (Build.VERSION.SDK_INT >= 33) {
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(flagsValue));
            Intrinsics.checkNotNull(installedPackages);
            return installedPackages;
        } else {
            // The int cast keeps only the low 32 bits, so any flag above bit 31 is dropped on
            // older SDKs.
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages((int) flagsValue);
            Intrinsics.checkNotNull(installedPackages);
            return installedPackages;
        }
    }

    /**
     * Parses an APK at a file path and returns the platform result directly, which is null when
     * the file cannot be parsed.
     */
    public static final PackageInfo getPackageArchiveInfoCompat(PackageManager packageManager, String apkLocalUri, Number... flags) {
        Intrinsics.checkNotNullParameter(packageManager, "<this>");
        Intrinsics.checkNotNullParameter(apkLocalUri, "apkLocalUri");
        Intrinsics.checkNotNullParameter(flags, "flags");

        Number combined = 0L;
        for (Number flag : flags) {
            combined = Flags.combine(combined, flag);
        }
        long flagsValue = combined.longValue();

        if (Build.VERSION.SDK_INT >= 33) {
            return packageManager.getPackageArchiveInfo(apkLocalUri, PackageManager.PackageInfoFlags.of(flagsValue));
        } else {
            return packageManager.getPackageArchiveInfo(apkLocalUri, (int) flagsValue);
        }
    }

    /**
     * The try spans the whole body so the checked exception from getPackageInfo can be rethrown
     * without a throws clause. Failures of the parameter checks pass through the same catch
     * unchanged.
     */
    public static final PackageInfo getPackageInfoCompat(PackageManager packageManager, String packageName, Number... flags) {
        try {
            Intrinsics.checkNotNullParameter(packageManager, "<this>");
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            Intrinsics.checkNotNullParameter(flags, "flags");

            Number combined = 0L;
            for (Number flag : flags) {
                combined = Flags.combine(combined, flag);
            }
            long flagsValue = combined.longValue();

            if (Build.VERSION.SDK_INT >= 33) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flagsValue));
                Intrinsics.checkNotNull(packageInfo);
                return packageInfo;
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, (int) flagsValue);
                Intrinsics.checkNotNull(packageInfo);
                return packageInfo;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same shape as getPackageInfoCompat for a provider component, using ComponentInfoFlags on API
     * 33 and above.
     */
    public static final ProviderInfo getProviderInfoCompat(PackageManager packageManager, ComponentName componentName, Number... flags) {
        try {
            Intrinsics.checkNotNullParameter(packageManager, "<this>");
            Intrinsics.checkNotNullParameter(componentName, "componentName");
            Intrinsics.checkNotNullParameter(flags, "flags");

            Number combined = 0L;
            for (Number flag : flags) {
                combined = Flags.combine(combined, flag);
            }
            long flagsValue = combined.longValue();

            if (Build.VERSION.SDK_INT >= 33) {
                ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, PackageManager.ComponentInfoFlags.of(flagsValue));
                Intrinsics.checkNotNull(providerInfo);
                return providerInfo;
            } else {
                ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, (int) flagsValue);
                Intrinsics.checkNotNull(providerInfo);
                return providerInfo;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the best matching activity for the intent, or null when none matches; unlike the two
     * lookups above it has no null check.
     */
    public static final ResolveInfo resolveActivityCompat(PackageManager packageManager, Intent intent, Number... flags) {
        Intrinsics.checkNotNullParameter(packageManager, "<this>");
        Intrinsics.checkNotNullParameter(intent, "intent");
        Intrinsics.checkNotNullParameter(flags, "flags");

        Number combined = 0L;
        for (Number flag : flags) {
            combined = Flags.combine(combined, flag);
        }
        long flagsValue = combined.longValue();

        if (Build.VERSION.SDK_INT >= 33) {
            return packageManager.resolveActivity(intent, PackageManager.ResolveInfoFlags.of(flagsValue));
        } else {
            return packageManager.resolveActivity(intent, (int) flagsValue);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
