package app.debounce

import android.os.SystemClock
import java.util.concurrent.TimeUnit

/** Remembers each key for the given time after it is put: contains(key) is true until that time has passed. */
class Debouncer<K, V>(duration: Long, unit: TimeUnit) {
    private val windowMillis = unit.toMillis(duration)
    private val entries = HashMap<K, Pair<V, Long>>()

    @Synchronized
    fun contains(key: K): Boolean {
        val now = SystemClock.elapsedRealtime()
        entries.values.removeAll { now - it.second >= windowMillis }
        return entries.containsKey(key)
    }

    @Synchronized
    fun put(key: K, value: V) {
        entries[key] = value to SystemClock.elapsedRealtime()
    }
}
