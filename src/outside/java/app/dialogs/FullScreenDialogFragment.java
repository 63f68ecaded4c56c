package app.dialogs;

import B.b_2;

import L.B0_2;
import L.Z_2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import app.collections.l_2;

public class FullScreenDialogFragment extends DialogFragment {
    // Pads the fragment's view at the bottom by the system bar inset.
    private static final B0_2 applyBottomInset(FullScreenDialogFragment fullScreenDialogFragment, View v, B0_2 windowInsetsCompat) {
        l_2.f(v, "<unused var>");
        l_2.f(windowInsetsCompat, "windowInsets");
        b_2 insets = windowInsetsCompat.f(B0_2.o_2.h());
        l_2.e(insets, "getInsets(...)");
        View view = fullScreenDialogFragment.getView();
        // Before the view exists or after it is gone, the insets are ignored.
        if (view != null) {
            int i = insets.d;
            // Only the bottom padding changes; the other three sides keep their current values.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), i);
        }
        return windowInsetsCompat;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 0 is the normal dialog style; the theme makes the window full screen with no
        // title.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        Window window;
        View decorView;
        super.onStart();
        Dialog dialog = getDialog();
        // With no dialog, window or decor view, there is nothing to attach insets handling to, so
        // start ends here.
        if (dialog == null || (window = dialog.getWindow()) == null || (decorView = window.getDecorView()) == null) {
            return;
        }
        final FullScreenDialogFragment fullScreenDialogFragment = this;
        // Insets for the decor view are routed to applyBottomInset for this fragment.
        Z_2.t0(decorView, (view, windowInsets) -> applyBottomInset(fullScreenDialogFragment, view, windowInsets));
        Z_2.g0(decorView);
    }
}
