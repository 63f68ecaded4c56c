package app.dialogs;

import androidx.fragment.app.FragmentManager;

import app.collections.l_2;

public final class DataTransferLimitDialogKt {
    public static final void showDataTransferLimitDialog(FragmentManager fragmentManager) {
        l_2.f(fragmentManager, "<this>");
        // The fixed tag lets the fragment manager find this dialog by name later.
        new DataTransferLimitDialogFragment().show(fragmentManager, "DataTransferLimitDialogFragment");
    }
}
