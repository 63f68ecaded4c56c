package app.debounce

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Runs, in the owner's lifecycle scope, only the last task submitted within the given time, once that time has passed. */
class TaskDebouncer(private val owner: LifecycleOwner, duration: Long, unit: TimeUnit) {
    private val delayMillis = unit.toMillis(duration)
    private var pending: Job? = null

    /** Drops the pending task and waits out the time, for a caller that runs its own task next. */
    suspend fun awaitDelay() {
        pending?.cancel()
        delay(delayMillis)
    }

    fun submit(task: suspend () -> Unit) {
        pending?.cancel()
        pending = owner.lifecycleScope.launch {
            delay(delayMillis)
            task()
        }
    }
}
