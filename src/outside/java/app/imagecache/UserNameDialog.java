package app.imagecache;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.n_2;

import app.fragment.ParentCallbacks;

/**
 * Asks the user to confirm; the parent found by ParentCallbacks must implement Listener.
 */
public final class UserNameDialog extends n_2 {

    public interface Listener {
        void onCancel();

        void onConfirm();
    }

    private final Listener getListener() {
        return (Listener) ParentCallbacks.find(this);
    }

    /**
     * The listener is looked up at click time, so clicking does nothing if no parent implements it
     * by then.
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

    @Override // androidx.fragment.app.n_2
    public Dialog J2(Bundle savedInstanceState) {
        // Fails at creation when no parent implements Listener. On this branch the listener is
        // null, so the message always names "A parent fragment".
        if (getListener() == null) {
            Listener listener = getListener();
            throw new IllegalArgumentException((listener != null ? listener.getClass().getName() : "A parent fragment") + " must implement " + g7.x_2.b(Listener.class).a());
        }
        O2(false);
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(c2())
                .setTitle(u0(2131951998))
                .c(android.R.drawable.ic_dialog_alert);
        Bundle arguments = I();
        // "k.UN" is set by UserNameDialogFactory. Missing arguments or a missing key give an empty
        // name in the message.
        String string = arguments != null ? arguments.getString("k.UN", "") : null;
        String message = v0(2131951997, string != null ? string : "");
        androidx.appcompat.app.b_2 build = builder.f(message)
                .setPositiveButton(2131951996, (di, which) -> onPositiveClick(UserNameDialog.this, di, which))
                .setNegativeButton(android.R.string.cancel, (di, which) -> onNegativeClick(UserNameDialog.this, di, which))
                .create();
        g7.l_2.e(build, "create(...)");
        return build;
    }
}
