/*
 * Collector that forwards only non-null values downstream, narrowing T? to T.
 */
package flow

import kotlinx.coroutines.flow.FlowCollector

class NotNullCollector<T : Any>(private val downstream: FlowCollector<T>) : FlowCollector<T?> {
  override suspend fun emit(value: T?) {
    if (value != null) {
      downstream.emit(value)
    }
  }
}
