/*
 * View helpers that show a TextView error and focus the field, and that show a context menu. The
 * menu comes from a one-shot creation listener that inflates a menu resource and hands the menu to
 * a setup block.
 */
package app.extensions;

import android.app.Activity;
import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ViewExtensionsKt {
   public static final void setErrorAndFocus(TextView view, CharSequence error) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      view.setError(error);
      // A null error clears the message and leaves focus where it is.
      if (error != null) {
         view.requestFocus();
      }

   }

   public static final void showContextMenu(final View view, final int menuRes, final Function1<? super Menu, Unit> setup) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Intrinsics.checkNotNullParameter(setup, "setup");
      // The listener is installed just before showContextMenu, so the menu built by this call
      // comes from menuRes and setup.
      view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
         @Override
         public final void onCreateContextMenu(final ContextMenu menu, final View target, final ContextMenu.ContextMenuInfo menuInfo) {
            ViewExtensionsKt.inflateContextMenu(view, menuRes, setup, menu, target, menuInfo);
         }
      });
      view.showContextMenu();
   }

   private static final void inflateContextMenu(View view, int menuRes, Function1<? super Menu, Unit> setup, ContextMenu menu, View target, ContextMenu.ContextMenuInfo menuInfo) {
      // Clearing the listener first makes it one-shot, so a later context menu request on this
      // view will not rebuild this menu.
      view.setOnCreateContextMenuListener(null);
      Context context = view.getContext();
      Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
      Activity activity = ContextExtensionsKt.findActivity(context);
      MenuInflater activityInflater;
      // The activity's inflater is used when the view's context leads to an Activity; otherwise
      // one is built on the view's context.
      if (activity != null) {
         activityInflater = activity.getMenuInflater();
      } else {
         activityInflater = null;
      }

      MenuInflater inflater = activityInflater;
      if (activityInflater == null) {
         inflater = new MenuInflater(view.getContext());
      }

      inflater.inflate(menuRes, menu);
      Intrinsics.checkNotNull(menu);
      // setup runs after inflation, so it can change or hide items that menuRes created.
      setup.invoke(menu);
   }
}
