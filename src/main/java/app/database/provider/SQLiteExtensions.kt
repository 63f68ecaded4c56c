@file:JvmName("SQLiteExtensions")

package app.database.provider

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/** Throws IllegalArgumentException unless every key is present (a null value counts as present). */
fun ContentValues.requireKeys(vararg keys: String) {
    keys.forEach { require(containsKey(it)) { "$it is required" } }
}

fun ContentValues.containsKeys(vararg keys: String): Boolean = keys.all { containsKey(it) }

/** The values of [keys] as text, keyed by column. */
fun ContentValues.keysOf(vararg keys: String): Map<String, String?> = keys.associateWith { getAsString(it) }

/**
 * Updates the rows matching [conditions] with [values], or inserts [values] when none matches.
 * Returns the row id of the updated or inserted row, -1 when nothing was written.
 */
@JvmOverloads
fun SQLiteDatabase.upsert(
    table: String,
    conditions: Map<String, String?>,
    values: ContentValues,
    conflictAlgorithm: Int = SQLiteDatabase.CONFLICT_NONE
): Long {
    val (where, args) = WhereBuilder.build(conditions)
    if (updateWithOnConflict(table, values, where, args, conflictAlgorithm) > 0) {
        return query(table, arrayOf("rowid"), where, args, null, null, null).use { if (it.moveToFirst()) it.getLong(0) else -1L }
    }
    return insertWithOnConflict(table, null, values, conflictAlgorithm)
}
