package app.android;

import kotlin.jvm.internal.Intrinsics;

import android.content.pm.ApplicationInfo;
import android.os.Build;


public final class ApplicationInfoKt {
    /**
     * This function exists so that the project can use the [ApplicationInfo.minSdkVersion] API
     * in a safe way for Android Nougat+ (API 24).
     */
    public static final Integer getMinSdkVersion(ApplicationInfo applicationInfo) {
        Intrinsics.checkNotNullParameter(applicationInfo, "<this>");

        // Returns null below API 24 rather than a number, so callers must treat null as "unknown"
        // and not as zero.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Integer.valueOf(applicationInfo.minSdkVersion) : null;
    }
}
