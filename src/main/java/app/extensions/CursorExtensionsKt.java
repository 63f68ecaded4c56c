/*
 * Reads cursor columns by name and returns null, or a caller default, when the column is not in
 * the cursor or holds SQL NULL. Callers therefore never handle column indexes themselves. The
 * boolean reader is built on the int reader.
 */
package app.extensions;

import android.database.Cursor;

import kotlin.jvm.internal.Intrinsics;

public final class CursorExtensionsKt {
   public static final boolean getBooleanOrDefault(Cursor cursor, String name, boolean defaultValue) {
      Intrinsics.checkNotNullParameter(cursor, "<this>");
      Intrinsics.checkNotNullParameter(name, "name");
      // Only the integer 1 is true; 0, 2 or -1 all give false. A missing or NULL column gives
      // defaultValue instead.
      Integer value = getIntOrNull(cursor, name);
      boolean result = defaultValue;
      if (value != null) {
         result = false;
         if (value == 1) {
            result = true;
         }
      }

      return result;
   }

   public static final Integer getIntOrNull(Cursor cursor, String name) {
      Intrinsics.checkNotNullParameter(cursor, "<this>");
      Intrinsics.checkNotNullParameter(name, "name");
      int index = cursor.getColumnIndex(name);
      Object fallback = null;
      Integer value;
      // getColumnIndex returns -1 for an unknown name. The index check runs first so isNull and
      // the getters are called only with a real column.
      if (index >= 0 && !cursor.isNull(index)) {
         value = cursor.getInt(index);
      } else {
         value = null;
      }

      Object result = fallback;
      if (value != null) {
         result = value;
      }

      return (Integer)result;
   }

   public static final Long getLongOrNull(Cursor cursor, String name) {
      Intrinsics.checkNotNullParameter(cursor, "<this>");
      Intrinsics.checkNotNullParameter(name, "name");
      int index = cursor.getColumnIndex(name);
      Object fallback = null;
      Long value;
      if (index >= 0 && !cursor.isNull(index)) {
         value = cursor.getLong(index);
      } else {
         value = null;
      }

      Object result = fallback;
      if (value != null) {
         result = value;
      }

      return (Long)result;
   }

   public static final String getStringOrNull(Cursor cursor, String name) {
      Intrinsics.checkNotNullParameter(cursor, "<this>");
      Intrinsics.checkNotNullParameter(name, "name");
      int index = cursor.getColumnIndex(name);
      String value;
      if (index >= 0 && !cursor.isNull(index)) {
         value = cursor.getString(index);
      } else {
         value = null;
      }

      return value;
   }

   public static final boolean isNullOrEmpty(Cursor cursor) {
      // A null cursor counts as empty, the same as one with zero rows.
      return cursor == null || cursor.getCount() == 0;
   }
}
