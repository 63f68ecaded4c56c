/*
 * Collector that runs the action, then emits downstream; if the action throws, the value is not
 * emitted.
 */
package flow

import kotlinx.coroutines.flow.FlowCollector

class OnEachCollector<T>(
  private val downstream: FlowCollector<T>,
  private val action: suspend (T) -> Unit
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    action(value)
    downstream.emit(value)
  }
}
