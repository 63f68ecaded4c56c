/*
 * Shows a new DataTransferLimitDialogFragment on the given fragment manager, tagged with that
 * fragment's class name.
 */
package app.dialogs;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.FragmentManager;


public final class DataTransferLimitDialogKt {
    public static final void showDataTransferLimitDialog(FragmentManager fragmentManager) {
        Intrinsics.checkNotNullParameter(fragmentManager, "<this>");
        new DataTransferLimitDialogFragment().show(fragmentManager, "DataTransferLimitDialogFragment");
    }
}
