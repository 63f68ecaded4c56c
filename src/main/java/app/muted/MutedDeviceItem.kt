/*
 * Renders one muted-comment record as a Groupie list row. The view-binding bind fills the row's
 * icon, date and name, while the longer bind also routes action-button taps to the item click
 * listener. Equality and hashing compare only the wrapped record, so list diffing treats rows
 * holding equal records as the same.
 */
package app.muted

import android.view.View
import app.ui.binding.MutedDeviceBinding
import com.xwray.groupie.OnItemClickListener
import com.xwray.groupie.OnItemLongClickListener
import com.xwray.groupie.viewbinding.BindableItem
import com.xwray.groupie.viewbinding.GroupieViewHolder
import com.zenvevex.R
import com.zenvevex.api.entity.MutedComment
import java.text.DateFormat

/**
 * The record's id, widened to Long, becomes the stable item ID.
 */
class MutedDeviceItem(val mutedComment: MutedComment) :
    BindableItem<MutedDeviceBinding>(mutedComment.id.toLong()) {

    override fun bind(
        viewHolder: GroupieViewHolder<MutedDeviceBinding>,
        position: Int,
        payloads: List<Any>,
        onItemClickListener: OnItemClickListener?,
        onItemLongClickListener: OnItemLongClickListener?,
    ) {
        super.bind(viewHolder, position, payloads, onItemClickListener, onItemLongClickListener)
        // Button taps report this item through the row's listener and are dropped when no listener
        // is given.
        viewHolder.binding.actionButton.setOnClickListener {
            onItemClickListener?.onItemClick(this, it)
        }
    }

    override fun bind(binding: MutedDeviceBinding, position: Int) {
        binding.userIcon.setImageUrl(mutedComment.mutedDeviceUser?.profileIconUrl)
        binding.date.text = dateFormat.format(mutedComment.createAt)
        // A missing muted user shows the deleted-user string instead.
        binding.name.text =
            mutedComment.mutedDeviceUser?.displayName ?: binding.root.context.getString(
                R.string.deleted_user
            )
    }

    override fun getLayout(): Int = R.layout.muted_device

    override fun initializeViewBinding(view: View): MutedDeviceBinding {
        return MutedDeviceBinding.bind(view)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MutedDeviceItem) return false
        if (mutedComment != other.mutedComment) return false
        return true
    }

    override fun hashCode(): Int {
        return mutedComment.hashCode()
    }

    override fun toString(): String {
        return "MutedDeviceItem(mutedComment=$mutedComment)"
    }

    companion object {
        /**
         * One formatter in the default locale's date-time style serves every item.
         */
        private val dateFormat = DateFormat.getDateTimeInstance()
    }
}
