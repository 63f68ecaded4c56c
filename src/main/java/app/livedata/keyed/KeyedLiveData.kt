/*
 * Wraps each observer in a KeyedObserverWrapper under a string key, so a key can be registered
 * only once and only wrappers marked pending get a dispatched value. setValue marks every wrapper
 * pending, and dispatchState lets a value set with no observers reach just the first observer
 * registered afterwards. removeObserver maps an observer back to its key before removing it.
 */
package app.livedata.keyed

import logging.AppLogHub
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.util.HashMap

class KeyedLiveData<T> : MediatorLiveData<T>(), ScopedObserverRegistry<T> {
    /**
     * Maps each key to the wrapper actually handed to the base class; the duplicate check and
     * removeObserver both look here.
     */
    private val keyedObservers: HashMap<String, KeyedObserverWrapper<in T>> = hashMapOf()

    /**
     * Original observers registered under an explicit key, so removeObserver can find their key.
     */
    private val explicitKeys: HashMap<String, Observer<in T>> = hashMapOf()

    /**
     * A plain observer's key is its class name plus hashCode, so two observers of one class with
     * equal hashCode share a key and the second is rejected.
     */
    private fun Observer<*>.keyOf() = when(this) {
        is KeyedObserverWrapper<*> -> getHashKey()
        else -> "${this::class.java.name}#${hashCode()}"
    }

    private fun registerObserver(observer: Observer<in T>): Observer<in T>? {
        val observerWrapper = observer.wrapped()
        val hashKey = observerWrapper.getHashKey()

        if(keyedObservers.containsKey(hashKey)) {
            AppLogHub.log("this observer has already been registered")
            return null
        }

        keyedObservers[hashKey] = observerWrapper

        // While a value waits for dispatch, marking the new wrapper pending lets it take that
        // value when LiveData delivers on attach. In DISPATCHING_ONCE only this first newcomer
        // does, because the state then moves to CONSUMED.
        when(dispatchState) {
            DISPATCHING,
            DISPATCHING_ONCE -> {
                if(dispatchState == DISPATCHING_ONCE) {
                    AppLogHub.log("${observerWrapper.getHashKey()} will receive the value and second or later observers can't receive the current value.")
                    dispatchState = CONSUMED
                } else {
                    AppLogHub.log("${observerWrapper.getHashKey()} will receive the value but don't consume the current value yet.")
                }

                observerWrapper.setPending(true)
            }
            else ->
                when(observerWrapper.isPending()) {
                    true -> AppLogHub.log("${observerWrapper.getHashKey()} can receive the value regardless of the livedata state.")
                    else -> AppLogHub.log("${observerWrapper.getHashKey()} won't receive the current value.")
                }
        }

        return observerWrapper
    }

    @Suppress("UNCHECKED_CAST")
    private fun Observer<in T>.wrapped(): KeyedObserverWrapper<in T> = when {
        this is KeyedObserverWrapper<*> -> this as KeyedObserverWrapper<in T>
        else ->  KeyedObserverWrapper(this, false, hashKey = this@wrapped.keyOf())
    }

    /**
     * Registers [observer] under [hashKey], so that an observer with the same key can later be removed with removeObserver.
     */
    override fun observe(owner: LifecycleOwner, hashKey: String, observer: Observer<in T>) {
        val observerWrapper = KeyedObserverWrapper(observer, false, hashKey = hashKey)
        // Only the first registration of a key is recorded, so a second observer reusing the key
        // does not replace the original's entry; registerObserver then rejects it.
        if(!keyedObservers.containsKey(hashKey)) {
            explicitKeys[hashKey] = observer
        }
        observe(owner, observerWrapper)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val observerWrapper = registerObserver(observer) ?: return
        super.observe(owner, observerWrapper)
    }

    override fun observeForever(observer: Observer<in T>) {
        val observerWrapper = registerObserver(observer) ?: return
        super.observeForever(observerWrapper)
    }

    /**
     * Starts at 0, which matches none of the constants below, so observers are not marked pending
     * on registration until setValue changes it.
     */
    private var dispatchState: Int = 0
    override fun onActive() {
        try {
            // While super.onActive runs, the state reads DISPATCHING, so observers registered in
            // that window don't move it to CONSUMED. Afterwards the finally block sets any
            // DISPATCHING state to 1, DISPATCHING_ONCE.
            if(dispatchState == DISPATCHING_ONCE) {
                dispatchState = DISPATCHING
            }

            super.onActive()
        } finally {
            if(dispatchState == DISPATCHING) {
                dispatchState = 1
            }
        }
    }

    override fun removeObserver(observer: Observer<in T>) {
        if(keyedObservers.isEmpty()) {
            AppLogHub.log("removeObserver($observer) / observers are empty")
            return
        }

        // An observer registered with an explicit key is found by identity in explicitKeys;
        // anything else, including a wrapper, falls back to keyOf.
        val observerHashKey = explicitKeys.entries.firstOrNull { it.value === observer }?.key ?: observer.keyOf()
        explicitKeys.remove(observerHashKey)
        when(val removed = keyedObservers.remove(observerHashKey)) {
            null-> AppLogHub.logWarning("removeObserver($observerHashKey) / no observer was found in the cache.")
            else-> {
                AppLogHub.log("removeObserver($observerHashKey) / found a registered observer so let's remove this observer")
                super.removeObserver(removed)
            }
        }
    }

    public override fun setValue(value: T) {
        // With nobody observing, the value is held for the next observer to register.
        if(keyedObservers.isEmpty()) {
            dispatchState = DISPATCHING_ONCE
        }

        keyedObservers.values.forEach {
            it.setPending(true)
        }

        super.setValue(value)
    }

    companion object {
        private const val DISPATCHING_ONCE = 1
        private const val DISPATCHING = 2
        private const val CONSUMED = 3
    }
}
