/*
 * Shows a RecyclerView row whose label comes from its ItemType and forwards taps on that label to
 * the adapter's item click listener. It is a Groupie view-binding item. The two-argument bind sets
 * the text. The five-argument bind keeps the base-class setup and then attaches the label's click
 * handler. unbind clears the handler so a recycled row keeps no listener from its previous item.
 */
package app.recycler

import android.view.View
import app.ui.binding.ActionItemBinding
import com.xwray.groupie.OnItemClickListener
import com.xwray.groupie.OnItemLongClickListener
import com.xwray.groupie.viewbinding.BindableItem
import com.xwray.groupie.viewbinding.GroupieViewHolder
import com.zenvevex.R

class ActionItem(
    private var type: ItemType
) : BindableItem<ActionItemBinding>() {

    /**
     * Each subtype carries the string resource used as the row's label, read through labelRes in
     * bind.
     */
    sealed class ItemType(val labelRes: Int) {
        object Primary : ItemType(R.string.action_primary)
        object Secondary : ItemType(R.string.action_secondary)
    }


    override fun bind(
        viewHolder: GroupieViewHolder<ActionItemBinding>,
        i: Int,
        list: List<Any?>,
        clickListener: OnItemClickListener?,
        longClickListener: OnItemLongClickListener?,
    ) {
        super.bind(viewHolder, i, list, clickListener, longClickListener)
        // Both current types get a handler that passes this item and the tapped label view to the
        // adapter's listener.
        when (type) {
            ItemType.Primary,
            ItemType.Secondary -> {
                viewHolder.binding.actionText.setOnClickListener { dispatchClick(clickListener, this, it) }
            }

            else -> {
                viewHolder.binding.actionText.setOnClickListener(null)
            }
        }
    }

    override fun bind(
        viewBinding: ActionItemBinding,
        i: Int
    ) {
        when (type) {
            ItemType.Primary,
            ItemType.Secondary -> {
                viewBinding.actionText.text =
                    viewBinding.root.context.getString(type.labelRes)
            }
        }
    }

    override fun initializeViewBinding(view: View) = ActionItemBinding.bind(view)

    override fun unbind(viewHolder: GroupieViewHolder<ActionItemBinding>) {
        super.unbind(viewHolder)
        viewHolder.binding.actionText.setOnClickListener(null)
    }

    override fun getLayout(): Int {
        return R.layout.action_item
    }

    override fun isClickable(): Boolean {
        return true
    }


    /**
     * With no listener registered, the tap is dropped and nothing else happens.
     */
    private fun dispatchClick(
        listener: OnItemClickListener?,
        any: BindableItem<*>,
        view: View
    ) {
        listener?.onItemClick(
            any,
            view
        )
    }
}
