package app.lifecycle

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Job

/** A LifecycleOwner driven by hand: each call returns the Job that moves it, or null when it is already there. */
interface ResumableOwner : LifecycleOwner {
    fun resumeAsync(): Job?
    fun stopAsync(): Job?
    fun destroyAsync(): Job?
    fun shutdown() {
        destroyAsync()
    }
}
