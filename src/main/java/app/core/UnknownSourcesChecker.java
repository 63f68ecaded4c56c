/*
 * Tells whether this app may install other packages. On O and later it asks the package manager
 * for per-app permission. Earlier, it reads the global unknown-sources setting, where an unset
 * value counts as not allowed.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class UnknownSourcesChecker {
    @SuppressWarnings("deprecation")
    public static boolean canInstallApps(Context context) {
        // Using SDK_LEVEL means a developer preview of the release before O already takes the
        // per-app branch.
        if (AndroidVersions.SDK_LEVEL >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        else {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0;
        }
    }
}
