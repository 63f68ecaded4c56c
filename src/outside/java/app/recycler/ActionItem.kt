package app.recycler

import android.view.View
import app.ui.binding.ActionItemBinding
import N6.k_2
import N6.l_2
import O6.a_2
import O6.b_2

class ActionItem(
    private var type: ItemType
) : a_2<ActionItemBinding>() {

    sealed class ItemType(val labelRes: Int) {
        object Primary : ItemType(R.string.action_primary)
        object Secondary : ItemType(R.string.action_secondary)
    }


    override fun g(
        viewHolder: b_2<ActionItemBinding>,
        i: Int,
        list: List<Any?>,
        clickListener: k_2?,
        longClickListener: l_2?,
    ) {
        super.g(viewHolder, i, list, clickListener, longClickListener)
        when (type) {
            ItemType.Primary,
            ItemType.Secondary -> {
                // Each bind replaces the listener, so a reused view always passes this item, not
                // an earlier one.
                viewHolder.y.actionText.setOnClickListener { dispatchClick(clickListener, this, it) }
            }

            else -> {
                viewHolder.y.actionText.setOnClickListener(null)
            }
        }
    }

    override fun w(
        viewBinding: ActionItemBinding,
        i: Int
    ) {
        when (type) {
            ItemType.Primary,
            ItemType.Secondary -> {
                // The label is resolved through the view's context on every bind, so it follows
                // the current configuration.
                viewBinding.actionText.text =
                    viewBinding.root.context.getString(type.labelRes)
            }
        }
    }

    override fun A(view: View) = ActionItemBinding.bind(view)

    override fun v(viewHolder: b_2<ActionItemBinding>) {
        super.v(viewHolder)
        // The click listener is cleared here so the view keeps no handler bound to this item.
        viewHolder.y.actionText.setOnClickListener(null)
    }

    override fun l(): Int {
        return R.layout.action_item
    }

    override fun p(): Boolean {
        return true
    }


    /**
     * With no listener, the click is dropped silently.
     */
    private fun dispatchClick(
        listener: k_2?,
        any: a_2<*>,
        view: View
    ) {
        listener?.a(
            any,
            view
        )
    }
}
