/*
 * Forwards every click to a delegate. While its flag is false, it disables the view first and
 * posts a runnable to the view's queue that enables the view again.
 */
package app.extensions;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

final class DebouncedClickListener implements View.OnClickListener {
   private final View.OnClickListener delegate;
   /**
    * The default of false turns on the disable-and-re-enable step; true leaves the view enabled on
    * clicks.
    */
   private boolean enabled;

   public DebouncedClickListener(View.OnClickListener onClickListener) {
      Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
      this.delegate = onClickListener;
   }

   private static final void onClick$reenable(View view) {
      view.setEnabled(true);
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public void onClick(View v) {
      Intrinsics.checkNotNullParameter(v, "v");
      if (!this.enabled) {
         v.setEnabled(false);
         v.post(() -> onClick$reenable(v));
      }

      // The delegate runs on every click, whatever the flag is.
      this.delegate.onClick(v);
   }
}
