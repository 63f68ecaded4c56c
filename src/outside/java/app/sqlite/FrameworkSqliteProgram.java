/*
 * Adapts an Android SQLiteProgram to the SupportSQLiteProgram interface by forwarding each bind
 * call and close to it. Because it also implements AutoCloseable, it can be used in
 * try-with-resources.
 */
package app.sqlite;

import kotlin.jvm.internal.Intrinsics;

import androidx.sqlite.db.SupportSQLiteProgram;

import android.database.sqlite.SQLiteProgram;

/**
 * A wrapper around [SQLiteProgram].
 */
public class FrameworkSqliteProgram implements SupportSQLiteProgram, AutoCloseable {
    private final SQLiteProgram program;

    public FrameworkSqliteProgram(SQLiteProgram delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.program = delegate;
    }

    @Override
    public void bindString(int index, String value) {
        // Accepts non-null values only: a null string or blob fails here with a
        // NullPointerException, so nulls must go through bindNull. Parameter indexes are 1-based,
        // as in SQLiteProgram.
        Intrinsics.checkNotNullParameter(value, "value");
        program.bindString(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public void close() {
        program.close();
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        Intrinsics.checkNotNullParameter(value, "value");
        program.bindBlob(index, value);
    }
}
