/*
 * Runs a block against the helper's writable database, optionally inside a transaction. An
 * SQLException is returned as a Result failure value rather than thrown.
 */
package app.extensions;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import logging.AppLogHub;

public final class DatabaseExtensionsKt {
   /**
    * Bit 1 stands for inTransaction, which defaults to true when set.
    */
   public static Object withDatabase$default(SQLiteOpenHelper helper, boolean inTransaction, Function1 block, int mask, Object marker) {
      boolean transactional = inTransaction;
      if ((mask & 1) != 0) {
         transactional = true;
      }

      return withDatabase(helper, transactional, block);
   }

   /**
    * Returns the block's value on success, or a Result failure wrapping the SQLException.
    * Exceptions of other types propagate to the caller.
    */
   public static final <T> Object withDatabase(SQLiteOpenHelper helper, final boolean inTransaction, final Function1<? super SQLiteDatabase, ? extends T> f) {
      Intrinsics.checkNotNullParameter(helper, "<this>");
      Intrinsics.checkNotNullParameter(f, "f");
      final SQLiteDatabase database = helper.getWritableDatabase();
      if (database.isReadOnly()) {
         AppLogHub.ROOT.warn("the database is not readable");
      }

      Object value;
      try {
         if (inTransaction) {
            Intrinsics.checkNotNull(database);
            // If the block throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally rolls the work back. Only a block that returns normally commits.
            database.beginTransaction();

            try {
               value = f.invoke(database);
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }
         } else {
            Intrinsics.checkNotNull(database);
            value = f.invoke(database);
         }
      } catch (SQLException e) {
         AppLogHub.ROOT.warn(e, helper.getDatabaseName() + " has failed to execute SQLs");
         value = ResultKt.createFailure(e);
         return value;
      }

      return value;
   }
}
