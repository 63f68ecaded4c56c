/*
 * Static helpers for rows in the app_head and app tables, each identified by author, package name
 * and distribution id. upsertAppHead and deleteAppHead act on app_head directly. ensureAppRecord
 * looks up app rows that have an empty distribution id and asks the given AppRecordWriter to
 * update the row it picks or to insert a new one. A null distribution id is written and matched as
 * an empty string, so null and "" select the same row.
 */
package app.database.provider;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;


import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.io.CloseableKt;

public final class AppHeadStore {

    public static void upsertAppHead(AppRecordWriter writer, SQLiteDatabase database, String appOwnerName, String packageName, String appId, long appHeadId) {
        Intrinsics.checkNotNullParameter(database, "<this>");
        Intrinsics.checkNotNullParameter(appOwnerName, "appOwnerName");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        ContentValues contentValues = new ContentValues();
        contentValues.put("_author", appOwnerName);
        contentValues.put("_package_name", packageName);
        // Mapping null to "" keeps the key column non-null, so deleteAppHead, which maps null the
        // same way, finds this row again.
        contentValues.put("_distribution_id", appId == null ? "" : appId);
        contentValues.put("_id", Long.valueOf(appHeadId));
        // The three identifying columns form the upsert key, and _id is written along with them
        // from appHeadId.
        SQLiteExtensions.upsert(database, "app_head", SQLiteExtensions.keysOf(contentValues, "_author", "_package_name", "_distribution_id"), contentValues);
    }

    public static void deleteAppHead(AppRecordWriter writer, SQLiteDatabase database, String appOwnerName, String packageName, String appId) {
        Intrinsics.checkNotNullParameter(database, "<this>");
        Intrinsics.checkNotNullParameter(appOwnerName, "appOwnerName");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // The column/value pairs become a where clause plus its argument array, read below through
        // getFirst and getSecond.
        Pair<String, String[]> selection = WhereBuilder.of(TuplesKt.to("_author", appOwnerName), TuplesKt.to("_package_name", packageName), TuplesKt.to("_distribution_id", appId == null ? "" : appId));
        String whereClause = selection.getFirst();
        String[] whereArgs = selection.getSecond();
        database.beginTransaction();
        try {
            database.delete("app_head", whereClause, whereArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static long ensureAppRecord(AppRecordWriter writer, SQLiteDatabase database, String appOwnerName, String packageName) {
        Intrinsics.checkNotNullParameter(database, "<this>");
        Intrinsics.checkNotNullParameter(appOwnerName, "appOwnerName");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Pair<String, String[]> selection = WhereBuilder.of(TuplesKt.to("_author", appOwnerName), TuplesKt.to("_package_name", packageName), TuplesKt.to("_distribution_id", ""));
        String whereClause = selection.getFirst();
        String[] whereArgs = selection.getSecond();
        database.beginTransaction();
        try {
            // Rows come newest serial first, so the loop below prefers the highest serial that
            // fits the device.
            Cursor cursor = database.query("app", new String[]{"_id", "sdk_version"}, whereClause, whereArgs, null, null, "serial desc");
            long appId;
            try {
                // First row whose sdk_version fits this device; otherwise the last row, or -1 if there is none.
                do {
                    if (!cursor.moveToNext()) {
                        appId = cursor.moveToLast() ? cursor.getLong(cursor.getColumnIndexOrThrow("_id")) : -1L;
                        break;
                    }
                    // Example: on an API 30 device with rows serial 5 (sdk_version 34) and serial
                    // 4 (sdk_version 26), row 5 is skipped and row 4's _id is kept.
                    appId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                } while (cursor.getInt(cursor.getColumnIndexOrThrow("sdk_version")) > Build.VERSION.SDK_INT);
            } catch (Throwable e) {
                // closeFinally closes the cursor and attaches any close failure to e, so the
                // original exception is what propagates.
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
            long result = -1L;
            // Only a positive id counts as found. The -1 from an empty query, or an id of 0, takes
            // the insert branch.
            if (appId > 0L) {
                writer.updateApp(database, appOwnerName, packageName, "", appId);
                result = appId;
            } else {
                // result stays -1 on this branch, so callers get -1 after an insert rather than
                // the new row's id.
                writer.insertApp(database, appOwnerName, packageName, "");
            }
            // Marked successful only after the writer call returns; if the writer throws,
            // endTransaction rolls back the whole lookup-and-write.
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }
}
