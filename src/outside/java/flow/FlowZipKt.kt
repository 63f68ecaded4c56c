/*
 * Combines two flows through combineInternal; each collect starts afresh, passing both sources and
 * a factory that yields null.
 */
package flow

import flowinternal.combineInternal

fun <T> arrayFactory(): () -> Array<T>? {
  return nullArrayFactory()
}

private fun <T> nullArrayFactory(): () -> Array<T>? {
  // The shared provider always yields null, so it fits any element type.
  return EmptyArrayProvider
}

@Suppress("UNCHECKED_CAST")
fun <T1, T2, R> Flow<T1>.combine(
  other: Flow<T2>,
  transform: suspend (T1, T2) -> R
): Flow<R> {
  return object : Flow<R> {
    override suspend fun collect(collector: FlowCollector<R>) {
      // The casts assume parts[0] comes from this flow and parts[1] from other, matching the
      // arrayOf order.
      combineInternal(collector, arrayOf(this@combine, other), arrayFactory()) { parts ->
        emit(transform(parts[0] as T1, parts[1] as T2))
      }
    }
  }
}
