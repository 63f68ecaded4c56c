/*
 * Wraps a raw SQL string and optional positional arguments as a SupportSQLiteQuery. When the query
 * runs, bindTo hands the arguments to the companion's bindAll, which turns each Kotlin value into
 * the matching SQLite bind call.
 */
package app.database

import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery

class SimpleSQLiteQuery(
    private val query: String,
    private val bindArgs: Array<out Any?>?
) : SupportSQLiteQuery {
    override val sql get() = query

    /**
     * A null argument array counts as zero arguments.
     */
    override val argCount: Int get() = bindArgs?.size ?: 0

    override fun bindTo(statement: SupportSQLiteProgram) = bindAll(statement, bindArgs)

    constructor(query: String) : this(query, null)

    companion object Binder {
        // Float is widened to double, Int, Short and Byte to long, and Boolean to 1 or 0. Any
        // other type, such as a List, throws here at bind time, not when the query is built.
        private fun bindValue(statement: SupportSQLiteProgram, index: Int, value: Any?) = when (value) {
            null -> statement.bindNull(index)
            is ByteArray -> statement.bindBlob(index, value)
            is Float -> statement.bindDouble(index, value.toDouble())
            is Double -> statement.bindDouble(index, value)
            is Long -> statement.bindLong(index, value)
            is Int -> statement.bindLong(index, value.toLong())
            is Short -> statement.bindLong(index, value.toLong())
            is Byte -> statement.bindLong(index, value.toLong())
            is String -> statement.bindString(index, value)
            is Boolean -> statement.bindLong(index, if (value) 1 else 0)
            else -> throw IllegalArgumentException(
                "Cannot bind $value at index $index Supported types:" +
                    " Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
            )
        }

        fun bindAll(statement: SupportSQLiteProgram, args: Array<out Any?>?) {
            // SQLite parameters are 1-based, so array element 0 binds to index 1. A null array
            // binds nothing.
            args?.forEachIndexed { index, value ->
                bindValue(statement, index + 1, value)
            }
        }
    }
}
