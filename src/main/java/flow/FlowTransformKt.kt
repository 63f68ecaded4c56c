/*
 * Lazy flow operators. Each collect wraps the downstream collector, so onEach runs its action
 * before passing each value on, and filterNotNull drops nulls.
 */
package flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun <T> Flow<T>.onEach(action: suspend (T) -> Unit): Flow<T> {
  return object : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
      this@onEach.collect(OnEachCollector(collector, action))
    }
  }
}

fun <T : Any> Flow<T?>.filterNotNull(): Flow<T> {
  return object : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
      this@filterNotNull.collect(NotNullCollector(collector))
    }
  }
}
