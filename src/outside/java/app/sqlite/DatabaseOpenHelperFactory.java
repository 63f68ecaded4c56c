/*
 * Builds a new FrameworkSqliteOpenHelper on every create call, passing it the context, database
 * name, callback, no-backup-directory flag and data-loss-on-recovery flag straight from the given
 * SupportSQLiteOpenHelper configuration.
 */
package app.sqlite;

import kotlin.jvm.internal.Intrinsics;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class DatabaseOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        return new FrameworkSqliteOpenHelper(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.useNoBackupDirectory,
            configuration.allowDataLossOnRecovery
        );
    }
}
