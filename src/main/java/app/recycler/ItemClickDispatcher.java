/*
 * Holds one optional item click listener and wires it onto view holders' item views. The click
 * reads the listener and binding position when it fires rather than at bind time, so a later
 * setListener or a moved item is seen.
 */
package app.recycler;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemClickDispatcher {
    public void bindClickListener(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, final RecyclerView.ViewHolder holder) {
        if (this.getListener() != null) {
            // A null listener at bind time attaches nothing, so a listener set afterwards reaches
            // only holders bound later.
            holder.itemView.setOnClickListener(v -> ItemClickDispatcher.dispatchClick(holder, this, adapter, v));
        }
    }

    public void clearClickListener(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(null);
    }

    public OnItemClickListener getListener() { return this.listener; }

    public void setListener(OnItemClickListener listener) { this.listener = listener; }

    private OnItemClickListener listener;

    private static final void dispatchClick(RecyclerView.ViewHolder holder, ItemClickDispatcher dispatcher, RecyclerView.Adapter adapter, View v) {
        // Skip holders that are no longer bound to a position.
        if (holder.getBindingAdapterPosition() != -1) {
            OnItemClickListener listener = dispatcher.getListener();
            if (listener != null) {
                listener.onItemClick(v, adapter, holder, holder.getBindingAdapterPosition());
            }
        }
    }
}
