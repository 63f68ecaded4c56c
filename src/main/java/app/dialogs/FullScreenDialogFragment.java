/*
 * Shows a dialog fragment in a full-screen theme with no title bar, and keeps its content clear of
 * the system bars. Once the fragment starts, it listens for window insets on the dialog's decor
 * view and pads the fragment's own view at the bottom by the bar inset.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import kotlin.jvm.internal.Intrinsics;

public class FullScreenDialogFragment extends DialogFragment {
    // Pads the fragment's view at the bottom by the system bar inset.
    private static final WindowInsetsCompat applyBottomInset(FullScreenDialogFragment fullScreenDialogFragment, View v, WindowInsetsCompat windowInsetsCompat) {
        Intrinsics.checkNotNullParameter(v, "<unused var>");
        Intrinsics.checkNotNullParameter(windowInsetsCompat, "windowInsets");
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        View view = fullScreenDialogFragment.getView();
        if (view != null) {
            int i = insets.bottom;
            // Only the bottom padding is replaced, not added to, so repeated inset passes don't
            // build up; a 48 px bottom bar inset sets it to 48 while left, top and right keep
            // their values.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), i);
        }
        // The insets are returned unconsumed so the decor view's children still receive them.
        return windowInsetsCompat;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL; the platform theme drops the title bar and fills
        // the screen.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        Window window;
        View decorView;
        super.onStart();
        Dialog dialog = getDialog();
        // Without a dialog or its window there is no decor view to attach to, so no inset handling
        // is installed.
        if (dialog == null || (window = dialog.getWindow()) == null || (decorView = window.getDecorView()) == null) {
            return;
        }
        final FullScreenDialogFragment fullScreenDialogFragment = this;
        // The listener goes on the decor view, which receives the window's insets, but the padding
        // is applied to the fragment's own view.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, (view, windowInsets) -> applyBottomInset(fullScreenDialogFragment, view, windowInsets));
        // Asks for a fresh inset pass so the padding is applied now rather than on the next inset
        // change.
        ViewCompat.requestApplyInsets(decorView);
    }
}
