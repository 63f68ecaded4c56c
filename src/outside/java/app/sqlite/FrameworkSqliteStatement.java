/*
 * Runs a bound Android SQLiteStatement through the SupportSQLiteStatement interface, while binding
 * and closing come from the superclass, which wraps the same delegate.
 */
package app.sqlite;

import kotlin.jvm.internal.Intrinsics;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.sqlite.SQLiteStatement;

/**
 * Delegates all calls to an implementation of [SQLiteStatement].
 */
public final class FrameworkSqliteStatement
    extends FrameworkSqliteProgram implements SupportSQLiteStatement {
    /**
     * This is the same object as the superclass's program, kept under the narrower type so the
     * execute calls need no cast.
     */
    private final SQLiteStatement statement;

    public FrameworkSqliteStatement(SQLiteStatement delegate) {
        super(delegate);
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.statement = delegate;
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }
}
