package app.collections

// Replacements for Java's `Collection#toArray` methods that fill a Kotlin `Array`
// straight from the collection's iterator.

private val EMPTY = emptyArray<Any?>()

// Upper bound for the size of a grown array.
private const val MAX_SIZE = Int.MAX_VALUE - 2

/**
 * @see [Collection.toArray]
 */
fun toArray(collection: Collection<*>): Array<Any?> {
    val n = collection.size
    if (n == 0) return EMPTY
    val iterator = collection.iterator()
    // size may already be stale, so an exhausted iterator still yields the empty array.
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(n)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // The collection grew while iterating: enlarge by about half.
            var newSize = (i * 3 + 1) ushr 1
            // If i * 3 + 1 overflows Int, the shifted result is not above i, so the size is capped
            // at MAX_SIZE and growth fails once i has reached it. Example: i = 4 gives 6.
            if (newSize <= i) {
                if (i >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // The collection shrank, so trim to the i elements read.
            return result.copyOf(i)
        }
    }
}

/**
 * @see [Collection.toArray]
 */
@Suppress("UNCHECKED_CAST")
fun toArray(collection: Collection<*>, a: Array<Any?>?): Array<Any?> {
    if (a == null) throw NullPointerException()
    val n = collection.size
    if (n == 0) {
        if (a.size > 0) {
            a[0] = null
            return a
        }
        return a
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (a.size > 0) {
            a[0] = null
        }
        return a
    }
    var result: Array<Any?> = if (n <= a.size) {
        a
    } else {
        // Allocate a new array of a's runtime component type.
        java.lang.reflect.Array.newInstance(a.javaClass.componentType, n) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // The collection grew while iterating: enlarge by about half.
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // When the caller's array had spare room, the slot after the last element is set to
            // null, as Collection.toArray specifies.
            if (result === a) {
                a[i] = null
                return a
            }
            return result.copyOf(i)
        }
    }
}
