/*
 * Queries a ContentResolver through ContentResolverCompat and counts the returned rows. The
 * $default variants take a bit mask whose set bits replace matching optional arguments with null,
 * so countRows and queryCount can be called with only the URI. The cursor opened for counting is
 * closed before the count is returned.
 */
package app.extensions;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class ContentResolverExtensionsKt {
   public static final int countRows(ContentResolver resolver, Uri uri) {
      Intrinsics.checkNotNullParameter(resolver, "<this>");
      Intrinsics.checkNotNullParameter(uri, "uri");
      // Mask 30 is 2 + 4 + 8 + 16, which nulls projection, selection, selectionArgs and sortOrder.
      return queryCount$default(resolver, uri, null, null, null, null, 30, null);
   }

   /**
    * Returns the row count, or -1 when the resolver gives no cursor.
    */
   public static final int queryCount(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      Intrinsics.checkNotNullParameter(resolver, "<this>");
      Intrinsics.checkNotNullParameter(uri, "uri");
      // Mask 32 nulls only the cancellation signal and passes the other arguments through.
      Cursor cursor = queryCursor$default(resolver, uri, projection, selection, selectionArgs, sortOrder, null, 32, null);
      Throwable failure = null;

      Integer count;
      try {
         if (cursor != null) {
            count = cursor.getCount();
         } else {
            count = null;
         }
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         // The cursor is closed whether or not counting threw. closeFinally does nothing for a
         // null cursor, and if closing also fails it keeps the original error.
         CloseableKt.closeFinally(cursor, failure);
      }

      int result;
      if (count != null) {
         result = count.intValue();
      } else {
         result = -1;
      }

      return result;
   }

   /**
    * Bit 2 stands for projection, 4 for selection, 8 for selectionArgs and 16 for sortOrder. The
    * marker is not read.
    */
   public static int queryCount$default(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int mask, Object marker) {
      if ((mask & 2) != 0) {
         projection = null;
      }

      if ((mask & 4) != 0) {
         selection = null;
      }

      if ((mask & 8) != 0) {
         selectionArgs = null;
      }

      if ((mask & 16) != 0) {
         sortOrder = null;
      }

      return queryCount(resolver, uri, projection, selection, selectionArgs, sortOrder);
   }

   public static final Cursor queryCursor(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
      Intrinsics.checkNotNullParameter(resolver, "<this>");
      Intrinsics.checkNotNullParameter(uri, "uri");
      return ContentResolverCompat.query(resolver, uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
   }

   /**
    * Uses the same bits as queryCount$default, plus 32 for the cancellation signal.
    */
   public static Cursor queryCursor$default(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal, int mask, Object marker) {
      if ((mask & 2) != 0) {
         projection = null;
      }

      if ((mask & 4) != 0) {
         selection = null;
      }

      if ((mask & 8) != 0) {
         selectionArgs = null;
      }

      if ((mask & 16) != 0) {
         sortOrder = null;
      }

      if ((mask & 32) != 0) {
         cancellationSignal = null;
      }

      return queryCursor(resolver, uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
   }
}
