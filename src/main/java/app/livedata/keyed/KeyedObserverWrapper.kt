/*
 * Forwards a value to the wrapped observer only while its pending flag is set, clearing the flag
 * first so each arming yields one delivery. KeyedLiveData is what arms it.
 */
package app.livedata.keyed

import logging.AppLogHub
import androidx.lifecycle.Observer

internal class KeyedObserverWrapper<T>(
    private val observer: Observer<in T>,
    private var pending: Boolean = false,
    private val hashKey: String
) : Observer<T> {
    fun getHashKey(): String = hashKey

    override fun onChanged(value: T) {
        if(pending) {
            AppLogHub.log("$hashKey will receive $value")
            pending = false
            observer.onChanged(value)
        } else {
            AppLogHub.log("$hashKey couldn't receive the value($value) because it's not ready for dispatch")
        }
    }

    fun isPending() = pending

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    /**
     * Equality depends on the key alone, so two wrappers around different observers but with one
     * key are equal, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return when( other is KeyedObserverWrapper<*>){
            true-> other.hashKey == this.hashKey
            else-> false
        }
    }

    override fun hashCode(): Int {
        return hashKey.hashCode()
    }

    override fun toString(): String {
        return observer.toString()
    }
}
