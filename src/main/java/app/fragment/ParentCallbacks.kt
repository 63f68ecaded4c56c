package app.fragment

import androidx.fragment.app.Fragment

/** The callbacks a fragment reports to: its parent fragment, else its activity. */
object ParentCallbacks {
    /** Unchecked: Java callers cast the result to the callback interface they expect. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> find(fragment: Fragment): T? = (fragment.parentFragment ?: fragment.activity) as? T
}
