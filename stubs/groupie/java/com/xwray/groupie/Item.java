// Stand-in for the groupie library (com.xwray.groupie), written for this project: only what the app calls.
package com.xwray.groupie;

import android.view.View;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** One row of a GroupAdapter: its layout, how to make a holder for it, and how to bind it. */
public abstract class Item<VH extends GroupieViewHolder> implements Group {
    private static final AtomicLong NEXT_ID = new AtomicLong(-1);

    private final long id;

    /** An item without an id of its own gets a unique negative one, so stable ids still work. */
    public Item() {
        this(NEXT_ID.getAndDecrement());
    }

    public Item(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public abstract int getLayout();

    public abstract VH createViewHolder(View itemView);

    public abstract void bind(VH viewHolder, int position);

    /** Binds the row; a clickable item reports clicks on the whole row to the listeners. */
    public void bind(VH viewHolder, int position, List<Object> payloads,
            OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
        viewHolder.item = this;
        if (onItemClickListener != null && isClickable()) {
            viewHolder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(this, v));
        }
        if (onItemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(v -> onItemLongClickListener.onItemLongClick(this, v));
        }
        bind(viewHolder, position);
    }

    public void unbind(VH viewHolder) {
        viewHolder.itemView.setOnClickListener(null);
        viewHolder.itemView.setOnLongClickListener(null);
        viewHolder.item = null;
    }

    public boolean isClickable() {
        return true;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item<?> getItem(int position) {
        if (position != 0) throw new IndexOutOfBoundsException("Item has one position, asked for " + position);
        return this;
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver observer) {
    }
}
