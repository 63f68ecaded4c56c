/*
 * Holds keyed state in a map that can be mirrored into StateFlows and saved through a
 * SavedStateProvider. When saving, the provider copies flow values and nested provider output into
 * the map, then turns the map into a Bundle.
 */
package app.state

import androidx.core.os.bundleOf
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateWriter

internal class StateStore(initialState: Map<String, Any> = emptyMap()) {
    private val mutableFlows = mutableMapOf<String, MutableStateFlow<Any?>>()
    private val providers = mutableMapOf<String, SavedStateRegistry.SavedStateProvider>()
    val flows =
        mutableMapOf<String, MutableStateFlow<Any?>>()
    val state = mutableMapOf<String, Any?>().apply { putAll(initialState) }

    /**
     * Iterates over copies of flows and providers; each value goes through set, so both state and
     * any matching flow are updated before bundling.
     */
    val savedStateProvider = SavedStateRegistry.SavedStateProvider {
        flows.toMap().forEach { (key, flow) ->
            set(key, flow.value)
        }

        providers.toMap().forEach { (key, provider) ->
            set(key, provider.saveState())
        }

        bundleOf(*state.map { it.toPair() }.toTypedArray())
            .also { SavedStateWriter(it) }
    }

    operator fun <T> get(key: String): T? {
        try {
            // A flow's value wins over the map, but a null flow value falls back to state[key]; a
            // ClassCastException thrown here drops the key and returns null.
            return (flows[key]?.value ?: state[key]) as T
        } catch (e: ClassCastException) {
            remove<T>(key)
        }

        return null
    }

    fun <T> remove(key: String): T? {
        (state.remove(key) as T?).also {
            mutableFlows.remove(key)
            flows.remove(key)

            return it
        }
    }

    /**
     * Updates flows that already exist for key but never creates a new one.
     */
    fun <T> set(
        key: String,
        value: T
    ) {
        state[key] = value
        mutableFlows[key]?.value = value
        flows[key]?.value = value
    }
}
