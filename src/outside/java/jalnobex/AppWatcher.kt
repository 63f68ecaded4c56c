/*
 * Exposes one global AppWatcher holding a Config of watch flags and a watch duration, plus a
 * Dependencies bundle of a system uptime clock, a main-thread executor and a debug flag that is
 * always true. The executor posts each runnable to the main handler, delayed by the current
 * config's watchDurationMillis, 5000 ms by default.
 */
package jalnobex

import android.os.SystemClock
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import mainthread.MainHandler

/**
 * Singleton to access AppWatcher.
 */
object AppWatcher {

  val dependencies = Dependencies(
    clock = UptimeClock,
    mainThreadExecutor = MainThreadExecutor,
    debugEnabled = { true }
  )

  private var installError: Exception? = null

  data class Config(
    val watchActivities: Boolean = true,
    val watchFragments: Boolean = true,
    val watchFragmentViews: Boolean = true,
    val watchViewModels: Boolean = true,
    val watchDurationMillis: Long = TimeUnit.SECONDS.toMillis(5),
    val enabled: Boolean = true
  )

  /**
   * Whether AppWatcher was installed.
   */
  val isInstalled: Boolean
    get() = installError != null

  /** Uptime in milliseconds at which AppWatcher was installed, or -1 if it was not. */
  @Volatile
  var installedAtMillis: Long = -1L
    private set

  @Volatile
  private var config = Config()

  private object UptimeClock : Clock {
    override fun uptimeMillis() = SystemClock.uptimeMillis()
  }

  private object MainThreadExecutor : Executor {
    override fun execute(runnable: Runnable) {
      // Throws IllegalStateException when isInstalled is false, before anything is posted.
      check(isInstalled) {
        "AppWatcher not installed"
      }
      MainHandler.get()
        .postDelayed(runnable, config.watchDurationMillis)
    }
  }
}
