/*
 * Uses ScrollAmountListener for vertical paging: onLoadMore runs when the vertical scroll total
 * crosses thresholdY. The caller sets and moves that threshold with scheduleThresholdUpdate,
 * because its starting value of -1 never fires.
 */
package app.recycler

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.extensions.LifecycleExtensionsKt

class ScrollBasedPagingDelegation(
    viewLifecycleOwner: LifecycleOwner,
    recyclerView: RecyclerView,
    private val onLoadMore: () -> Unit,
) {

    private val scrollListener = ScrollAmountListener(
        viewLifecycleScope = viewLifecycleOwner.lifecycleScope,
        callback = { isCrossedX, isCrossedY ->
            if (isCrossedY) {
                onLoadMore()
            }
        }
    )

    init {
        LifecycleExtensionsKt.observeOnDestroy(
            viewLifecycleOwner.lifecycle,
            { addScrollListener(recyclerView) },
            { removeScrollListener(recyclerView) }
        )
    }

    private fun removeScrollListener(view: RecyclerView) {
        view.removeOnScrollListener(scrollListener)
    }

    private fun addScrollListener(view: RecyclerView) {
        view.addOnScrollListener(scrollListener)
    }

    /**
     * For example, range 5000 and extent 1000 give a threshold of 3000. Content shorter than two
     * viewports gives 0, which the listener treats as off. The value is read 100 ms after posting,
     * from the range at that moment.
     */
    fun scheduleThresholdUpdate(recyclerView: RecyclerView) {
        recyclerView.postDelayed({
            scrollListener.thresholdY =
                (recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent() * 2).coerceAtLeast(
                    0
                )
        }, 100)
    }
}
