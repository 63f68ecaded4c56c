/*
 * Turns package add, replace and remove broadcasts into one operation and hands it to
 * AppPackageChangeReflector. Events are deduplicated through a process-wide debouncer guarded by a
 * mutex. The lookup and the insert happen under one lock, so two concurrent receives of the same
 * event cannot both pass.
 */
package com.zenvevex.handler

import android.content.Context
import android.content.Intent
import app.debounce.Debouncer
import logging.AppLogHub
import app.receiver.CoroutineBroadcastReceiver
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.TimeUnit

/**
 * Receives the installed app changes
 */
class PackageManagerReceiver : CoroutineBroadcastReceiver() {
    override suspend fun handleReceive(context: Context, intent: Intent) {
        // The data is a package: URI, and its scheme-specific part is the package name; without
        // data there is nothing to do.
        val packageName: String = intent.data?.schemeSpecificPart ?: return
        val action = intent.action
        val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)

        // An app update sends REMOVED and ADDED with EXTRA_REPLACING set, plus REPLACED; only
        // REPLACED goes through.
        if (replacing && (action == Intent.ACTION_PACKAGE_ADDED || action == Intent.ACTION_PACKAGE_REMOVED)) {
            // ignore ADDED and REMOVED if it's replacing == app update
            return
        }

        AppLogHub.log("Received $action with $packageName on $this")

        val op = when (action) {
            Intent.ACTION_PACKAGE_ADDED -> AppPackageChangeReflector.Op.Add
            Intent.ACTION_PACKAGE_REPLACED -> AppPackageChangeReflector.Op.Replace
            // REMOVED and FULLY_REMOVED both map to Remove, so for one uninstall the two
            // broadcasts build equal events and the second is caught by the debouncer while the
            // first is still held.
            Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_FULLY_REMOVED -> AppPackageChangeReflector.Op.Remove
            else -> null
        }

        if (op != null) {
            val event = EventValue(op, packageName)

            mutex.withLock {
                if (debouncer.contains(event)) {
                    AppLogHub.log("but duplicated so we ignore this.")

                    return
                }

                AppLogHub.log("Gotcha! dispatch to the worker")

                debouncer.put(event, Signal)
            }

            // The work runs after the lock is released, so a slow doWork does not hold up other
            // events.
            AppPackageChangeReflector(context).doWork(packageName = event.packageName, op = event.op)
        }
    }

    companion object {
        // NOTE: This is Global cache
        private val debouncer = Debouncer<EventValue, Signal>(1L, TimeUnit.SECONDS)
        private val mutex = Mutex()
    }

    /**
     * Data-class equality makes op plus package name the debounce key.
     */
    private data class EventValue(val op: AppPackageChangeReflector.Op, val packageName: String)

    private object Signal
}
