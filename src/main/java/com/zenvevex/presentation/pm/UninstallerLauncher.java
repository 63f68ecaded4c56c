package com.zenvevex.presentation.pm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Objects;

/**
 *  A class to centralize the uninstaller creation.
 *
 */
public final class UninstallerLauncher {
    public static final UninstallerLauncher instance = new UninstallerLauncher();
    /**
     * Computed once at class load. Also true on preview builds reporting this codename before
     * SDK_INT reaches 34.
     */
    private static final boolean supportsNewUninstaller = Build.VERSION.SDK_INT >= 34 || Objects.equals(Build.VERSION.CODENAME, "UpsideDownCake");

    private UninstallerLauncher() {
        /* empty */
    }

    public static final Intent createIntent(Context context, String author, String packageName, boolean _forBeta, String _packageOwnerDisplayName) {
        // Platforms without support for the new uninstaller use the legacy uninstaller
        if (!supportsNewUninstaller) {
            return LegacyUninstallerActivity.Companion.createIntent(context, packageName, _forBeta, _packageOwnerDisplayName);
        }
        // Platforms that support the new uninstaller get UninstallerActivity. author is only
        // passed on this path.
        return UninstallerActivity.Companion.createIntent(context, author, packageName, _forBeta, _packageOwnerDisplayName);
    }

    public final boolean getSupportsNewUninstaller() {
        return supportsNewUninstaller;
    }
}
