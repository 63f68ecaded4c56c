/*
 * Watches a RecyclerView's scrolling and runs a suspend callback when the summed scroll distance
 * first passes a horizontal or vertical threshold. onScrollStateChanged tracks whether a drag or
 * fling is in progress. onScrolled adds each delta to running totals and tests them against the
 * current thresholds. A crossing launches the callback in the weakly held lifecycle scope. While
 * the callback runs, enabled is false, so deltas are still summed but not tested. Thresholds can
 * be reassigned at any time, and a new value can fire once.
 */
package app.recycler

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import logging.AppLogHub
import java.lang.ref.WeakReference
import androidx.collection.SparseArrayCompat

class ScrollAmountListener(
    var thresholdX: Int = -1,
    var thresholdY: Int = -1,
    viewLifecycleScope: LifecycleCoroutineScope,
    private val callback: suspend (isCrossedX: Boolean, isCrossedY: Boolean) -> Unit
) : RecyclerView.OnScrollListener() {
    private var scrollX = 0
    private var scrollY = 0
    private var isScrolling = false

    // Thresholds that have already fired, so each one triggers the callback only once
    private val crossedX = SparseArrayCompat<Boolean>()
    private val crossedY = SparseArrayCompat<Boolean>()
    private val scopeRef = WeakReference(viewLifecycleScope)
    var enabled = true

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                isScrolling = false
            }

            RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                isScrolling = true
            }

            else -> {

            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        scrollX += dx
        scrollY += dy

        AppLogHub.d("deltaX %d, deltaY %d", scrollX, scrollY)
        AppLogHub.d("isEnabled %s, isScrolling %s", enabled, isScrolling)
        // The totals above keep growing even while disabled or idle, so later tests still measure
        // from the first delta received.
        if (!enabled || !isScrolling) return
        AppLogHub.d("thresholdX %d, thresholdY %d", thresholdX, thresholdY)
        // A crossing needs a positive threshold that has not fired yet, a new total above it and a
        // previous total below it. For example, threshold 1000, previous total 950 and dy 80 give
        // 1030, so it fires; a previous total of exactly 1000 does not.
        val isCrossedX = thresholdX > 0
                && !crossedX.containsKey(thresholdX)
                && scrollX > thresholdX && scrollX - dx < thresholdX
        val isCrossedY = thresholdY > 0
                && !crossedY.containsKey(thresholdY)
                && scrollY > thresholdY && scrollY - dy < thresholdY
        if (!isCrossedX && !isCrossedY) {
            AppLogHub.d("non accross")
            return
        }
        if (isCrossedX) crossedX.put(thresholdX, true)
        if (isCrossedY) crossedY.put(thresholdY, true)
        // If the scope is gone, nothing runs, but the crossed thresholds stay marked as crossed.
        scopeRef.get()?.launchWhenStarted {
            try {
                enabled = false
                callback.invoke(isCrossedX, isCrossedY)
            }finally {
                enabled = true
            }
        }
    }

    companion object
}
