package threading

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Executors whose thread carries a name. */
object NamedExecutors {
    /** One thread named [name] that runs the tasks in the order they come. */
    @JvmStatic
    fun create(name: String): ExecutorService =
        Executors.newSingleThreadExecutor { runnable -> Thread(runnable, name).apply { isDaemon = true } }
}
