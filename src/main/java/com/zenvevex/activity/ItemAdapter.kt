/*
 * Shows a list of OssLibrary entries as rows of text in a RecyclerView, each row displaying the
 * library's name, and passes the tapped entry to the onClick callback given at construction.
 */
package com.zenvevex.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvevex.R
import oss.licenses.OssLibrary

class ItemAdapter(private val onClick: (OssLibrary) -> Unit) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
    private var items: List<OssLibrary> = emptyList()

    /**
     * Replaces the list reference as a whole and calls notifyDataSetChanged, so every visible row
     * rebinds with no diffing; passing an empty list clears the view.
     */
    fun submitItems(newItems: List<OssLibrary>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The cast requires item_grid's root view to be a TextView, or binding throws
        // ClassCastException.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_grid, parent, false) as TextView
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.name
        // The listener is set again on every bind, so a recycled holder reports the item at its
        // current position.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount(): Int = items.size

    class ItemViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
