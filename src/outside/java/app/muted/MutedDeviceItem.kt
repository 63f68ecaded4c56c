package app.muted

import android.view.View
import app.ui.binding.MutedDeviceBinding
import com.zenvevex.R
import com.zenvevex.api.entity.MutedComment
import java.text.DateFormat
import N6.k_2
import N6.l_2
import O6.a_2
import O6.b_2

class MutedDeviceItem(val mutedComment: MutedComment) :
    a_2<MutedDeviceBinding>(mutedComment.id) {

    override fun g(
        viewHolder: b_2<MutedDeviceBinding>,
        position: Int,
        payloads: List<Any>,
        onItemClickListener: k_2?,
        onItemLongClickListener: l_2?,
    ) {
        super.g(viewHolder, position, payloads, onItemClickListener, onItemLongClickListener)
        // Taps on the action button are reported through the item click listener, with this item
        // as the source.
        viewHolder.y.actionButton.setOnClickListener {
            onItemClickListener?.a(this, it)
        }
    }

    override fun w(binding: MutedDeviceBinding, position: Int) {
        binding.userIcon.setImageUrl(mutedComment.mutedDeviceUser?.profileIconUrl)
        binding.date.text = dateFormat.format(mutedComment.createAt)
        // A null mutedDeviceUser shows the deleted-user label instead of a name.
        binding.name.text =
            mutedComment.mutedDeviceUser?.displayName ?: binding.root.context.getString(
                R.string.deleted_user
            )
    }

    override fun l(): Int = R.layout.muted_device

    override fun A(view: View): MutedDeviceBinding {
        return MutedDeviceBinding.bind(view)
    }

    /**
     * Equality uses only mutedComment, matching hashCode(), so items built from equal comments
     * compare equal.
     */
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
         * One formatter is shared by every item, so all rows format dates the same way.
         */
        private val dateFormat = DateFormat.getDateTimeInstance()
    }
}
