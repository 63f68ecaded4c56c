/*
 * Callback contract through which AppHeadStore inserts or updates rows of the app table, plus a
 * removal callback that returns a long value.
 */
package app.database.provider;

import android.database.sqlite.SQLiteDatabase;

public interface AppRecordWriter {
    void insertApp(SQLiteDatabase db, String appOwnerName, String packageName, String appDistributionId);

    void updateApp(SQLiteDatabase db, String appOwnerName, String packageName, String appDistributionId, long appId);

    long onAppRemoved(SQLiteDatabase db, String appOwnerName, String packageName);
}
