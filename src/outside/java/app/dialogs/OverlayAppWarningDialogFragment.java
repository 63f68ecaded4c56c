package app.dialogs;

import A2.z_2;

import R6.j_2;
import R6.p_2;

import a8.a_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.collections.l_2;

import java.util.ArrayList;
import java.util.Collection;

public final class OverlayAppWarningDialogFragment extends DialogFragment {
    /**
     * Builds a text list of the labels of installed apps kept by the filter below.
     */
    private final String findOverlayApps(Activity activity) {
        PackageManager installedPackages = activity.getPackageManager();
        l_2.c(installedPackages);
        // 4096 = PackageManager.GET_PERMISSIONS
        Iterable installedPackagesCompat = z_2.a(installedPackages, 4096);
        Collection overlayApps = new ArrayList();
        for (Object element : installedPackagesCompat) {
            PackageInfo packageInfo = (PackageInfo) element;
            String[] requestedPermissions;
            // Packages with a null requested-permission list are skipped before the permission
            // check.
            if (!j_2.w(OverlayWarnings.getExemptPackages(), packageInfo.packageName) && (requestedPermissions = packageInfo.requestedPermissions) != null && j_2.w(requestedPermissions, "android.permission.SYSTEM_ALERT_WINDOW")) {
                overlayApps.add(element);
            }
        }

        // Each kept package is turned into text by getAppLabel.
        return p_2.e0(overlayApps, "\n", "* ", null, 0, null,
                (f7.l_2<PackageInfo, CharSequence>) info -> getAppLabel(installedPackages, info), 28, null);
    }

    /**
     * A null applicationInfo throws, and the catch below returns the package name instead of a
     * label.
     */
    private static final CharSequence getAppLabel(PackageManager packageManager, PackageInfo packageInfo) {
        l_2.f(packageInfo, "it");
        try {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
            l_2.c(applicationLabel);
            return applicationLabel;
        } catch (IllegalArgumentException exception) {
            // The exception is only used to take the fallback path; no label lookup is retried.
            a_2.a.u(exception, "PackageInfo.ApplicationInfo was null. Use PackageInfo.packageName instead.");
            String packageName = packageInfo.packageName;
            l_2.c(packageName);
            return packageName;
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity activity = requireActivity();
        l_2.e(activity, "requireActivity(...)");
        // The app list is rebuilt each time the dialog is created, so it reflects the packages
        // installed at that moment.
        String string = getString(R.string.overlay_app_warning, findOverlayApps(activity));
        l_2.e(string, "getString(...)");
        // The OK button has no listener; pressing it only closes the dialog.
        AlertDialog create = new AlertDialog.Builder(requireActivity()).setTitle(getString(R.string.attention)).setMessage(string).setPositiveButton(android.R.string.ok, null).create();
        l_2.e(create, "create(...)");
        return create;
    }
}
