/*
 * Holds the package names skipped by the overlay-app scan, plus a helper that shows the overlay
 * warning dialog on a fragment manager.
 */
package app.dialogs;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.FragmentManager;


public final class OverlayWarnings {
    private static final String[] exemptPackages = {"com.android.phone", "com.android.nfc", "com.android.systemui", "com.google.android.gms", "com.google.android.music", "com.facebook.katana", "com.facebook.orca"};

    public static final String[] getExemptPackages() {
        // Returns the shared array itself rather than a copy, so callers must not modify it.
        return exemptPackages;
    }

    public static final void showOverlayAppWarning(FragmentManager fragmentManager) {
        Intrinsics.checkNotNullParameter(fragmentManager, "<this>");
        // Each call adds a new fragment, tagged with its class name.
        new OverlayAppWarningDialogFragment().show(fragmentManager, "OverlayAppWarningDialogFragment");
    }
}
