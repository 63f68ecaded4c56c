// Stand-in for the groupie library (com.xwray.groupie), written for this project: only what the app calls.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over groups: each item of each group is one row, whose view type is the item's layout.
 */
public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH> implements GroupDataObserver {
    private final List<Group> groups = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void add(Group group) {
        group.registerGroupDataObserver(this);
        groups.add(group);
        // Adding a group redraws every row with notifyDataSetChanged, unlike groupie, which
        // notifies only the inserted range; remove and onChanged here do the same full redraw.
        notifyDataSetChanged();
    }

    public void remove(Group group) {
        group.unregisterGroupDataObserver(this);
        groups.remove(group);
        notifyDataSetChanged();
    }

    /** Replaces all groups with the given ones. */
    public void update(Collection<? extends Group> newGroups) {
        for (Group group : groups) group.unregisterGroupDataObserver(this);
        groups.clear();
        for (Group group : newGroups) {
            group.registerGroupDataObserver(this);
            groups.add(group);
        }
        // groupie's update computes a DiffUtil diff and dispatches only the changed rows, while
        // this stub rebinds every row, so no move or change animations run.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onChanged(Group group) {
        notifyDataSetChanged();
    }

    public Item<VH> getItem(int position) {
        int index = position;
        for (Group group : groups) {
            if (index < group.getItemCount()) {
                @SuppressWarnings("unchecked")
                Item<VH> item = (Item<VH>) group.getItem(index);
                return item;
            }
            index -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("No item at " + position + " of " + getItemCount());
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) count += group.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayout();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        for (int position = 0; position < getItemCount(); position++) {
            Item<VH> item = getItem(position);
            if (item.getLayout() == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return item.createViewHolder(view);
            }
        }
        throw new IllegalStateException("No item has the layout " + viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // no caller sets a long-click listener
        getItem(position).bind(holder, position, payloads, onItemClickListener, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(VH holder) {
        if (holder.item != null) ((Item<VH>) holder.item).unbind(holder);
    }
}
