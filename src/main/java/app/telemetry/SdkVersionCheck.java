/*
 * Reports whether the device runs API level 33 or higher, for ReceiverRegistrar's choice of
 * overload.
 */
package app.telemetry;

import android.os.Build;

final class SdkVersionCheck {
    static boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
