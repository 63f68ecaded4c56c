package app.pager

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

/**
 * The pages of a ViewPager2, one fragment each. A change notified for a page (its tab's title, which TabLayoutMediator
 * reads again) leaves the page laid out as it is: no change animation moves it to another holder, and its own holder
 * is not bound again (FragmentStateAdapter cannot bind a container in place).
 */
abstract class BaseFragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.itemAnimator = null
    }

    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder.itemView.parent == null) super.onBindViewHolder(holder, position, payloads)
    }
}
