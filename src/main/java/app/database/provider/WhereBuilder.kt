package app.database.provider

/**
 * Builds a where clause that ANDs "column = ?" for each condition, with the values as its
 * arguments in the same order.
 */
object WhereBuilder {
    fun build(conditions: Map<String, String?>): Pair<String, Array<String?>> =
        conditions.keys.joinToString(" AND ") { "$it = ?" } to conditions.values.toTypedArray()

    @JvmStatic
    fun of(vararg conditions: Pair<String, Any>): Pair<String, Array<String>> =
        conditions.joinToString(" AND ") { "${it.first} = ?" } to Array(conditions.size) { conditions[it].second.toString() }
}
