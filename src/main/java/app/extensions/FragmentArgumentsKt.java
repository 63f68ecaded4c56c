/*
 * Builds Lazy properties that read a fragment's arguments Bundle on first access rather than at
 * creation. This allows them to be declared before the arguments are attached. Each public lazy
 * function captures the fragment, key and default, and its private read function does the Bundle
 * lookup. The $default variants substitute false, 0 or null for the default when bit 2 of the mask
 * is set.
 */
package app.extensions;

import androidx.fragment.app.Fragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentArgumentsKt {
   public static final Lazy<Boolean> lazyBoolean(Fragment fragment, String key, boolean defaultValue) {
      Intrinsics.checkNotNullParameter(fragment, "<this>");
      Intrinsics.checkNotNullParameter(key, "key");
      // LazyThreadSafetyMode.NONE does no locking, so the first read should come from a single
      // thread.
      return LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> FragmentArgumentsKt.readBoolean(fragment, key, defaultValue));
   }

   public static Lazy lazyBoolean$default(Fragment fragment, String key, boolean defaultValue, int mask, Object marker) {
      boolean value = defaultValue;
      // Bit 2 stands for defaultValue. The key has no default.
      if ((mask & 2) != 0) {
         value = false;
      }

      return lazyBoolean(fragment, key, value);
   }

   private static final boolean readBoolean(Fragment fragment, String key, boolean defaultValue) {
      // requireArguments throws IllegalStateException when the fragment has no arguments, and that
      // error surfaces on first access of the Lazy.
      return fragment.requireArguments().getBoolean(key, defaultValue);
   }

   public static final Lazy<Integer> lazyInt(Fragment fragment, String key, int defaultValue) {
      Intrinsics.checkNotNullParameter(fragment, "<this>");
      Intrinsics.checkNotNullParameter(key, "key");
      return LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> FragmentArgumentsKt.readInt(fragment, key, defaultValue));
   }

   public static Lazy lazyInt$default(Fragment fragment, String key, int defaultValue, int mask, Object marker) {
      int value = defaultValue;
      if ((mask & 2) != 0) {
         value = 0;
      }

      return lazyInt(fragment, key, value);
   }

   private static final int readInt(Fragment fragment, String key, int defaultValue) {
      return fragment.requireArguments().getInt(key, defaultValue);
   }

   public static final Lazy<String> lazyString(Fragment fragment, String key, String defaultValue) {
      Intrinsics.checkNotNullParameter(fragment, "<this>");
      Intrinsics.checkNotNullParameter(key, "key");
      return LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> FragmentArgumentsKt.readString(fragment, key, defaultValue));
   }

   public static Lazy lazyString$default(Fragment fragment, String key, String defaultValue, int mask, Object marker) {
      String value = defaultValue;
      if ((mask & 2) != 0) {
         value = null;
      }

      return lazyString(fragment, key, value);
   }

   private static final String readString(Fragment fragment, String key, String defaultValue) {
      // Bundle.getString with a default returns defaultValue, which may be null, when the key is
      // absent or maps to null.
      return fragment.requireArguments().getString(key, defaultValue);
   }

   public static final Lazy<String> lazyRequiredString(Fragment fragment, String key, String defaultValue) {
      Intrinsics.checkNotNullParameter(fragment, "<this>");
      Intrinsics.checkNotNullParameter(key, "key");
      return LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> FragmentArgumentsKt.readRequiredString(fragment, key, defaultValue));
   }

   public static Lazy lazyRequiredString$default(Fragment fragment, String key, String defaultValue, int mask, Object marker) {
      String value = defaultValue;
      if ((mask & 2) != 0) {
         value = null;
      }

      return lazyRequiredString(fragment, key, value);
   }

   private static final String readRequiredString(Fragment fragment, String key, String defaultValue) {
      // With a null default, a missing key throws IllegalArgumentException, so this Lazy never
      // yields null. A non-null default means the throw is never reached.
      String value = fragment.requireArguments().getString(key, defaultValue);
      if (value != null) {
         return value;
      } else {
         throw new IllegalArgumentException("Required value was null.");
      }
   }
}
