/*
 * Warns the user about installed apps that can draw over other apps. When the dialog is created,
 * it scans installed packages along with their requested permissions. It keeps the packages that
 * request SYSTEM_ALERT_WINDOW and are not on the exempt list in OverlayWarnings, turns them into
 * display labels and puts that list into the text of a single-button alert.
 */
package app.dialogs;

import kotlin.jvm.internal.Intrinsics;

import app.android.PackageManagerKt;

import com.zenvevex.R;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import timber.log.Timber;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;


import java.util.ArrayList;
import java.util.Collection;

public final class OverlayAppWarningDialogFragment extends DialogFragment {
    /**
     * Returns one string for the message: the labels of matching packages separated by newlines,
     * with "* " added once at the very start; limit -1 means no truncation. Apps A and B give "*
     * A", a newline, then "B"; with no matches the result is just "* ".
     */
    private final String findOverlayApps(Activity activity) {
        PackageManager installedPackages = activity.getPackageManager();
        Intrinsics.checkNotNull(installedPackages);
        // 4096 = PackageManager.GET_PERMISSIONS
        Iterable installedPackagesCompat = PackageManagerKt.getInstalledPackagesCompat(installedPackages, 4096);
        Collection overlayApps = new ArrayList();
        for (Object element : installedPackagesCompat) {
            PackageInfo packageInfo = (PackageInfo) element;
            String[] requestedPermissions;
            // A package is kept only if it is not exempt and its requested-permission list
            // includes the overlay permission; a null list means it requested no permissions.
            if (!ArraysKt.contains(OverlayWarnings.getExemptPackages(), packageInfo.packageName) && (requestedPermissions = packageInfo.requestedPermissions) != null && ArraysKt.contains(requestedPermissions, "android.permission.SYSTEM_ALERT_WINDOW")) {
                overlayApps.add(element);
            }
        }

        return CollectionsKt.joinToString(overlayApps, "\n", "* ", "", -1, "...",
                (PackageInfo info) -> getAppLabel(installedPackages, info));
    }

    /**
     * Prefers the user-visible application label; when the package has no ApplicationInfo, it
     * falls back to the package name so every matching package is still listed.
     */
    private static final CharSequence getAppLabel(PackageManager packageManager, PackageInfo packageInfo) {
        Intrinsics.checkNotNullParameter(packageInfo, "it");
        try {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo == null) {
                // Thrown only to reach the catch below, which logs a warning and returns the
                // package name.
                throw new IllegalArgumentException("Required value was null.");
            }
            CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
            Intrinsics.checkNotNull(applicationLabel);
            return applicationLabel;
        } catch (IllegalArgumentException exception) {
            Timber.Forest.w(exception, "PackageInfo.ApplicationInfo was null. Use PackageInfo.packageName instead.");
            String packageName = packageInfo.packageName;
            Intrinsics.checkNotNull(packageName);
            return packageName;
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
        // The app list is formatted into the overlay_app_warning string, so the scan runs each
        // time the dialog is created.
        String string = getString(R.string.overlay_app_warning, findOverlayApps(activity));
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // The OK button has no listener, so pressing it only dismisses the dialog.
        AlertDialog create = new AlertDialog.Builder(requireActivity()).setTitle(getString(R.string.attention)).setMessage(string).setPositiveButton(android.R.string.ok, null).create();
        Intrinsics.checkNotNullExpressionValue(create, "create(...)");
        return create;
    }
}
