package app.device

import android.content.Context
import com.zenvevex.App
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/** A login goes ahead only from a device the server knows: this waits for UpdateDeviceWorker's registration. */
class LoginGate(context: Context) {
    private val appContext = context.applicationContext

    /** True as soon as the device is registered; false when it still is not after [timeout]. */
    suspend fun await(timeout: Duration): Boolean = withTimeoutOrNull(timeout) {
        while (!App.isDeviceRegistered(appContext)) delay(100.milliseconds)
        true
    } ?: false
}
