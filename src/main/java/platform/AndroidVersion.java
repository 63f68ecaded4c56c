/*
 * Reports whether the device runs API level 29 (Android Q) or newer, using a static check of
 * Build.VERSION.SDK_INT.
 */
package platform;

import android.annotation.SuppressLint;
import android.os.Build;

public final class AndroidVersion {
    public static final AndroidVersion INSTANCE = new AndroidVersion();

    private AndroidVersion() {
    }

    @SuppressLint({"ObsoleteSdkInt"})
    public static final boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
