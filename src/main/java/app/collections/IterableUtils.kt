package app.collections

object IterableUtils {
    /** The first non-null result of transform over the items in order, or null when there is none. */
    @JvmStatic
    fun <T, R : Any> firstNonNull(items: Iterable<T>, transform: (T) -> R?): R? = items.firstNotNullOfOrNull(transform)
}
