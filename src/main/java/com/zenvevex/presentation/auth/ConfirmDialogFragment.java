/*
 * Shows a cancelable sign-in confirmation dialog and reports a confirmation to the host activity
 * through ConfirmListener. onAttach requires the host to implement that interface. onCreateDialog
 * offers a confirm button only when NetworkUtilsKt reports an internet connection. Offline, the
 * dialog shows a different message and can only be cancelled.
 */
package com.zenvevex.presentation.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.core.NetworkUtilsKt;

import com.zenvevex.R;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmDialogFragment extends DialogFragment {

    /**
     * Returns null when the fragment has no activity or the host does not implement
     * ConfirmListener, so callers must check.
     */
    private final ConfirmListener getListener() {
        if (getActivity() instanceof ConfirmListener) {
            return (ConfirmListener) getActivity();
        }
        return null;
    }

    private static final void notifyConfirmed(ConfirmDialogFragment fragment, DialogInterface dialog, int which) {
        ConfirmListener listener = fragment.getListener();
        if (listener != null) {
            listener.onConfirmed();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dg_sign_in_auth_dialog_title);

        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");

        ConfirmDialogFragment confirmDialogFragment = this;

        // Connectivity is checked once, when the dialog is built; a connection change while it is
        // open does not add or remove the confirm button.
        if (NetworkUtilsKt.hasInternetConnection(context)) {
            builder
                    .setMessage(R.string.dg_sign_in_auth_dialog_message)
                    .setPositiveButton(R.string.dg_sign_in_auth_dialog_positive_button, (dialog, which) -> notifyConfirmed(confirmDialogFragment, dialog, which));

        } else {
            builder.setMessage(R.string.dg_sign_in_auth_dialog_offline_message);
        }

        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(alertDialog, "create(...)");
        return alertDialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);

        // Fails at attach time, so a host missing ConfirmListener is caught before any button is
        // pressed. The message names the activity class, or "An activity" when none is attached.
        if (getListener() == null) {
            FragmentActivity activity = getActivity();

            String activityName = null;
            if (activity != null) {
                activityName = activity.getClass().getName();
            }

            if (activityName == null) {
                activityName = "An activity";
            }

            throw new IllegalArgumentException(
                    activityName + " must implement " + ConfirmListener.class.getName()
            );
        }
    }

    public interface ConfirmListener {
        void onConfirmed();
    }

}
