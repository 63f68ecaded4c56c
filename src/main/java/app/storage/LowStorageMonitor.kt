/*
 * Tracks whether device storage is low through one process-wide receiver for the storage-low and
 * storage-OK broadcasts. initialize builds the instance and then registers it. The constructor
 * seeds the flag from the last sticky broadcast, onReceive keeps it current, and isStorageOk
 * exposes it.
 */
package app.storage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import logging.AppLogHub

class LowStorageMonitor(context: Context) : BroadcastReceiver() {

    companion object {

        private val filter = IntentFilter().apply {
            addAction(Intent.ACTION_DEVICE_STORAGE_OK)
            addAction(Intent.ACTION_DEVICE_STORAGE_LOW)
        }

        private var instance: LowStorageMonitor? = null

        fun getInstance(): LowStorageMonitor {
            // Calling this before initialize throws IllegalArgumentException from require.
            require(instance != null) { "LowStorageMonitor must be initialized in advance" }
            return instance!!
        }

        fun initialize(context: Context) {
            if (instance != null) {
                AppLogHub.logWarning("Do not initialize LowStorageMonitor twice")
                return
            }
            instance = LowStorageMonitor(context)
            context.registerReceiver(instance!!, filter)
        }
    }

    private var storageOk = true

    val isStorageOk: Boolean
        get() = storageOk

    init {
        // Registering a null receiver only returns the current sticky intent; with none, storage
        // is assumed OK.
        storageOk = context.registerReceiver(null, filter)?.action?.let {
            it == Intent.ACTION_DEVICE_STORAGE_OK
        } ?: true
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or action, or any other action, leaves the flag unchanged.
        intent?.action?.run {
            AppLogHub.log("Received $this")
            when (this) {
                Intent.ACTION_DEVICE_STORAGE_LOW -> storageOk = false
                Intent.ACTION_DEVICE_STORAGE_OK -> storageOk = true
            }
        }
    }

}
