/*
 * Static helpers that handle system-bar insets for views and activities, delegating to
 * AppInsetsUtils and androidx EdgeToEdge. The hide and show methods adjust insets and padding
 * rather than toggling bar visibility themselves.
 */
package app.core;

import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

import kotlin.jvm.internal.Intrinsics;

public final class ViewUtils {
  public static final ViewUtils INSTANCE = new ViewUtils();

  public static void hideSystemBars(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    AppInsetsUtils.applyTopInsets(view);
  }

  public static void showSystemBars(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    // Mask 14 is 2|4|8, so all three booleans passed here are replaced: status and navigation bars
    // become true and the caption bar false.
    setSystemBarsVisible$default(view, false, false, false, 14, null);
  }

  /**
   * Default-argument bridge: mask bit 2 defaults statusBars to true, bit 4 navigationBars to true,
   * and bit 8 the caption flag to false. obj is ignored.
   */
  public static void setSystemBarsVisible$default(View view, boolean showStatusBars, boolean showNavigationBars, boolean z, int i, Object obj) {
    if ((i & 2) != 0) {
      showStatusBars = true;
    }
    if ((i & 4) != 0) {
      showNavigationBars = true;
    }
    if ((i & 8) != 0) {
      z = false;
    }
    setSystemBarsVisible(view, showStatusBars, showNavigationBars, z);
  }

  public static void setSystemBarsVisible(View view, boolean statusBars, boolean navigationBars, boolean captionBar) {
    Intrinsics.checkNotNullParameter(view, "view");
    AppInsetsUtils.applyPaddingInsets(view, statusBars, navigationBars, captionBar);
  }

  public static void hideActivityBars(ComponentActivity activity) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    EdgeToEdge.enable(activity);
  }

  private ViewUtils() {}
}
