package util

import androidx.fragment.app.Fragment

/** Finds what a dialog reports to: its parent fragment, else its activity, taken as the callback type. */
object ParentCallbacks {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> find(fragment: Fragment): T? = (fragment.parentFragment ?: fragment.activity) as T?
}
