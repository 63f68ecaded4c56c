/*
 * Helpers for the SDK service stub and app-wide state. They check whether the current binder
 * caller owns a given package name, return the default shared preferences or a PreferenceHelper
 * built on them, and check for a current account.
 */
package app.extensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.preference.PreferenceManager;

import app.account.AccountManager;

import app.preference.PreferenceHelper;

import com.zenvevex.service.IZenveVexSdkService;

import kotlin.jvm.internal.Intrinsics;

public final class ZenveVexExtensionsKt {
   /**
    * Returns true only if packageName is among the packages that share the calling UID. A null
    * name, or a UID with no packages, gives false.
    */
   public static final boolean isCallingPackage(IZenveVexSdkService.Stub stub, Context context, String packageName) {
      Intrinsics.checkNotNullParameter(stub, "<this>");
      Intrinsics.checkNotNullParameter(context, "context");
      boolean result;
      if (packageName != null) {
         // Binder.getCallingUid is the remote caller's UID only while an incoming binder call is
         // being handled; elsewhere it is this process's own UID.
         String[] packages = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
         if (packages != null) {
            int count = packages.length;

            for(int index = 0; index < count; ++index) {
               if (Intrinsics.areEqual(packages[index], packageName)) {
                  result = true;
                  return result;
               }
            }
         }

         result = false;
      } else {
         result = false;
      }

      return result;
   }

   public static final SharedPreferences getCommonSharedPreferences(Context context) {
      Intrinsics.checkNotNullParameter(context, "<this>");
      return PreferenceManager.getDefaultSharedPreferences(context);
   }

   public static final PreferenceHelper createPreferenceHelper(Context context) {
      Intrinsics.checkNotNullParameter(context, "<this>");
      SharedPreferences preferences = getCommonSharedPreferences(context);
      Intrinsics.checkNotNullExpressionValue(preferences, "getCommonSharedPreferences(...)");
      return new PreferenceHelper(preferences);
   }

   public static final boolean hasActiveSession(Context context) {
      Intrinsics.checkNotNullParameter(context, "<this>");
      // True when AccountManager reports a current account for this context.
      return AccountManager.getInstance(context).getCurrentAccount() != null;
   }
}
