/*
 * Installs click listeners wrapped in DebouncedClickListener, reusing an existing wrapper instead
 * of nesting a second one inside it.
 */
package app.extensions;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ClickDebounceKt {
   public static final View.OnClickListener wrapForDebounce(View.OnClickListener listener, boolean enabled) {
      Intrinsics.checkNotNullParameter(listener, "<this>");
      DebouncedClickListener debounced;
      // An existing wrapper only has its flag updated, so repeated calls never stack two layers.
      if (listener instanceof DebouncedClickListener) {
         debounced = (DebouncedClickListener)listener;
      } else {
         debounced = null;
      }

      if (debounced == null) {
         debounced = new DebouncedClickListener(listener);
      }

      debounced.setEnabled(enabled);
      return debounced;
   }

   public static final void setDebouncedClickListener(View view, View.OnClickListener listener) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Intrinsics.checkNotNullParameter(listener, "listener");
      // Passing false leaves the wrapper in the mode where each click disables the view until a
      // posted re-enable runs.
      view.setOnClickListener(wrapForDebounce(listener, false));
   }
}
