/*
 * Non-cancelable alert fragment that asks the user to confirm logging out, showing the user name
 * read from its arguments under "k.UN". Each button reports to a Listener found through
 * ParentCallbacks.find. onCreateDialog fails at once when no listener is found, and the button
 * handlers repeat the lookup at click time.
 */
package app.imagecache;

import com.zenvevex.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.fragment.ParentCallbacks;

public final class UserNameDialog extends DialogFragment {

    public interface Listener {
        void onCancel();

        void onConfirm();
    }

    /**
     * The result of find is cast to Listener, so a non-null object that does not implement
     * Listener throws ClassCastException.
     */
    private final Listener getListener() {
        return (Listener) ParentCallbacks.find(this);
    }

    /**
     * The listener is looked up again on each click, and nothing happens if none is found by then.
     */
    private static final void onPositiveClick(UserNameDialog fragment, DialogInterface dialog, int id) {
        Listener listener = fragment.getListener();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private static final void onNegativeClick(UserNameDialog fragment, DialogInterface dialog, int id) {
        Listener listener = fragment.getListener();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no listener, the dialog is never built and IllegalArgumentException names the
        // interface that is required.
        if (getListener() == null) {
            Listener listener = getListener();
            throw new IllegalArgumentException((listener != null ? listener.getClass().getName() : "A parent fragment") + " must implement " + Listener.class.getName());
        }
        // Back presses and outside taps cannot dismiss the dialog, so one of the two buttons
        // always decides.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.logout_confirm_title))
                .setIcon(android.R.drawable.ic_dialog_alert);
        Bundle arguments = getArguments();
        // Missing arguments give null and a missing key gives "", and both end up as an empty name
        // in the message.
        String string = arguments != null ? arguments.getString("k.UN", "") : null;
        String message = getString(R.string.logout_confirm_message, string != null ? string : "");
        AlertDialog build = builder.setMessage(message)
                .setPositiveButton(R.string.logout_confirm_button, (di, which) -> onPositiveClick(UserNameDialog.this, di, which))
                .setNegativeButton(android.R.string.cancel, (di, which) -> onNegativeClick(UserNameDialog.this, di, which))
                .create();
        return build;
    }
}
