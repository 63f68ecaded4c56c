/*
 * Wraps a LifecycleRegistry so a Lifecycle can be driven by hand, moving one state at a time so
 * observers receive every intermediate event. setState does the work: it compares states in enum
 * order DESTROYED < INITIALIZED < CREATED < STARTED < RESUMED, then delegates to moveUpTo or
 * moveDownTo. The async methods run setState on lifecycleScope with Dispatchers.Main.immediate and
 * return its Job, or null when there is nothing to do. shutdown instead steps down synchronously
 * on the calling thread.
 */
package app.lifecycle

import android.annotation.SuppressLint
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ResumableLifecycleOwner(
    private val tag: String? = null,
    initialState: Lifecycle.State = Lifecycle.State.RESUMED
) : ResumableOwner {

    @SuppressLint("StaticFieldLeak")
    private val registry: LifecycleRegistry = LifecycleRegistry(this)

    init {
        when {
            // A DESTROYED start is rejected with IllegalStateException; INITIALIZED needs no
            // transition, so only higher states launch a move.
            initialState < Lifecycle.State.INITIALIZED -> error("destroyed and initialized are not allowed")
            initialState > Lifecycle.State.INITIALIZED -> {
                lifecycleScope.launch(context = Dispatchers.Main.immediate) {
                    setState(initialState)
                }
            }
        }
    }

    /**
     * Steps down one state per loop turn, e.g. RESUMED to CREATED goes through STARTED. It stops
     * at INITIALIZED or DESTROYED, since neither has a lower state to move to here.
     */
    private fun moveDownTo(state: Lifecycle.State) {
        while (this.lifecycle.currentState != state) {
            when (this.lifecycle.currentState) {
                Lifecycle.State.DESTROYED -> return
                Lifecycle.State.INITIALIZED -> return // cannot be initialized
                Lifecycle.State.CREATED -> registry.currentState = Lifecycle.State.DESTROYED
                Lifecycle.State.STARTED -> registry.currentState = Lifecycle.State.CREATED
                Lifecycle.State.RESUMED -> registry.currentState = Lifecycle.State.STARTED
            }
        }
    }

    /**
     * Steps up one state per turn, e.g. INITIALIZED to RESUMED passes CREATED and STARTED; a
     * DESTROYED owner is never revived.
     */
    private fun moveUpTo(state: Lifecycle.State) {
        while (this.lifecycle.currentState != state) {
            when (this.lifecycle.currentState) {
                Lifecycle.State.DESTROYED -> return
                Lifecycle.State.RESUMED -> return
                Lifecycle.State.INITIALIZED -> registry.currentState = Lifecycle.State.CREATED
                Lifecycle.State.CREATED -> registry.currentState = Lifecycle.State.STARTED
                Lifecycle.State.STARTED -> registry.currentState = Lifecycle.State.RESUMED
            }
        }
    }

    override fun resumeAsync(): Job? {
        if (registry.currentState == Lifecycle.State.RESUMED) return null
        return lifecycleScope.launch(context = Dispatchers.Main.immediate) {
            setState(Lifecycle.State.RESUMED)
        }
    }

    override fun destroyAsync(): Job? {
        if (registry.currentState == Lifecycle.State.DESTROYED) return null
        return lifecycleScope.launch(context = Dispatchers.Main.immediate) {
            setState(Lifecycle.State.DESTROYED)
        }
    }

    override fun stopAsync(): Job? {
        // Covers CREATED, INITIALIZED and DESTROYED, where there is nothing left to stop.
        if (registry.currentState <= Lifecycle.State.CREATED) return null
        return lifecycleScope.launch(context = Dispatchers.Main.immediate) {
            setState(Lifecycle.State.CREATED)
        }
    }

    override fun shutdown() {
        // Only a RESUMED owner may shut down; any other state throws IllegalStateException before
        // any transition.
        check(registry.currentState === Lifecycle.State.RESUMED) { "Invalid state transition." }
        registry.currentState = Lifecycle.State.STARTED
        registry.currentState = Lifecycle.State.CREATED
        registry.currentState = Lifecycle.State.DESTROYED
    }

    fun setState(state: Lifecycle.State) {
        val currentState = lifecycle.currentState
        // INITIALIZED is never a target, so requests for it are ignored.
        if (currentState == state || state == Lifecycle.State.INITIALIZED) return
        when {
            currentState < state -> moveUpTo(state)
            else -> moveDownTo(state)
        }
    }

    override val lifecycle: Lifecycle get() = this.registry

    override fun toString(): String {
        // Without a tag, the return inside the elvis exits with the default Object.toString
        // result.
        return "DazaiLifecycleOwner#${tag ?: return super.toString()}"
    }

}
