package app.timing

import android.os.SystemClock
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Lets callers pass one at a time, at least interval apart; await() returns the time of the pass (elapsedRealtimeNanos). */
class Throttle(private val interval: Duration) {
    private val mutex = Mutex()
    private var lastPass: Long? = null

    suspend fun await(): Long = mutex.withLock {
        lastPass?.let { delay((it + interval.inWholeNanoseconds - SystemClock.elapsedRealtimeNanos()) / 1_000_000) }
        SystemClock.elapsedRealtimeNanos().also { lastPass = it }
    }
}

/** ready() is true at most once per interval, counted from creation: for progress reports in a loop. */
class ProgressThrottle(interval: Long, unit: TimeUnit) {
    private val intervalMillis = unit.toMillis(interval)
    private var last = SystemClock.elapsedRealtime()

    fun ready(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - last < intervalMillis) return false
        last = now
        return true
    }
}
