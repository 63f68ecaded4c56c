/*
 * Context helpers that walk wrapper chains to the hosting Activity, pick a usable cache file,
 * check a permission and detect the television UI mode.
 */
package app.extensions;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.core.content.ContextCompat;

import files.FileExtensionsKt;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class ContextExtensionsKt {
   public static final Activity findActivity(Context context) {
      Intrinsics.checkNotNullParameter(context, "<this>");

      // Unwraps base contexts until an Activity appears. Reaching a context that is neither an
      // Activity nor a ContextWrapper ends the walk with null.
      while (!(context instanceof Activity)) {
         if (!(context instanceof ContextWrapper)) {
            return null;
         }

         context = ((ContextWrapper)context).getBaseContext();
         Intrinsics.checkNotNullExpressionValue(context, "getBaseContext(...)");
      }

      return (Activity)context;
   }

   public static final File findCacheFile(Context context, String name) {
      Intrinsics.checkNotNullParameter(context, "<this>");
      Intrinsics.checkNotNullParameter(name, "name");
      // The external cache directory is preferred. The internal one is tried only when isUsable
      // rejects the external file.
      File externalFile = new File(context.getExternalCacheDir(), name);
      File usable;
      if (FileExtensionsKt.isUsable(externalFile)) {
         usable = externalFile;
      } else {
         usable = null;
      }

      if (usable == null) {
         File internalFile = new File(context.getCacheDir(), name);
         if (FileExtensionsKt.isUsable(internalFile)) {
            return internalFile;
         } else {
            // Returns null when neither location passes isUsable.
            return null;
         }
      } else {
         return externalFile;
      }
   }

   public static final boolean hasPermission(Context context, String permission) {
      Intrinsics.checkNotNullParameter(context, "<this>");
      Intrinsics.checkNotNullParameter(permission, "permission");

      boolean granted;
      check: {
         int result;
         try {
            result = ContextCompat.checkSelfPermission(context, permission);
         } catch (RuntimeException e) {
            // A RuntimeException from the check is treated as not granted.
            granted = false;
            break check;
         }

         // 0 is PackageManager.PERMISSION_GRANTED; any other result, such as PERMISSION_DENIED
         // (-1), gives false.
         if (result == 0) {
            granted = true;
         } else {
            granted = false;
         }
      }

      return granted;
   }

   public static final boolean isTelevision(Context context) {
      Intrinsics.checkNotNullParameter(context, "<this>");
      UiModeManager uiModeManager = ContextCompat.getSystemService(context, UiModeManager.class);
      boolean television = false;
      if (uiModeManager != null) {
         // 4 is Configuration.UI_MODE_TYPE_TELEVISION. If the UiModeManager service is missing,
         // the result is false.
         if (uiModeManager.getCurrentModeType() == 4) {
            television = true;
         }
      }

      return television;
   }
}
