package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.AppLogHub
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

abstract class CoroutineBroadcastReceiver : BroadcastReceiver(), CoroutineScope {
    open val timeout: Duration = 5.seconds

    /**
     * The SupervisorJob keeps one failed handler from cancelling other handlers launched on this
     * receiver.
     */
    private val scope = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = scope

    abstract suspend fun handleReceive(context: Context, intent: Intent)

    override fun onReceive(context: Context?, intent: Intent?) {
        // if no context or intent, something is really wrong; simply noop
        if (context == null || intent == null) {
            AppLogHub.debug("Broadcast receiver with null arguments are basically no-op")
            return
        }

        // keep the broadcast alive until the coroutine calls finish
        val pendingResult = goAsync()
        launch(Dispatchers.Default) {
            try {
                // execute code until timeout
                val result = withTimeoutOrNull(timeout) { handleReceive(context, intent) }
                if (result != null) {
                    AppLogHub.debug("broadcast receiver did in time")
                } else {
                    // we've reached the timeout limit
                    Throwable().fillInStackTrace().let {
                        AppLogHub.error(it, "coroutine broadcast receiver exceeded the timeout")
                    }
                }
            } catch (throwable: Throwable) {
                AppLogHub.error(throwable, "coroutine broadcast receiver failed")
            } finally {
                // Always call finish, even if the coroutine was canceled
                pendingResult.finish()
            }
        }
    }
}
