// Stand-in for the groupie library (com.xwray.groupie), written for this project: only what the app calls.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A list of groups with an optional footer after them; the adapters holding it are told of each change. */
public class Section implements Group {
    private final List<Group> children = new ArrayList<>();
    private final List<GroupDataObserver> observers = new ArrayList<>();
    private Group footer;

    public void addAll(Collection<? extends Group> groups) {
        children.addAll(groups);
        notifyChanged();
    }

    /** Replaces the children with the given groups. */
    public void update(Collection<? extends Group> groups) {
        children.clear();
        children.addAll(groups);
        notifyChanged();
    }

    /** Same as update. */
    public void replaceAll(Collection<? extends Group> groups) {
        update(groups);
    }

    /** The number of groups, the footer's among them. */
    public int getGroupCount() {
        return children.size() + (footer == null ? 0 : 1);
    }

    public void remove(Group group) {
        if (children.remove(group)) notifyChanged();
    }

    public void clear() {
        children.clear();
        notifyChanged();
    }

    public void setFooter(Group footer) {
        this.footer = footer;
        notifyChanged();
    }

    public void removeFooter() {
        if (footer == null) return;
        footer = null;
        notifyChanged();
    }

    /** The children's items and the footer's. */
    @Override
    public int getItemCount() {
        int count = footer == null ? 0 : footer.getItemCount();
        for (Group child : children) count += child.getItemCount();
        return count;
    }

    @Override
    public Item<?> getItem(int position) {
        int index = position;
        for (Group child : children) {
            if (index < child.getItemCount()) return child.getItem(index);
            index -= child.getItemCount();
        }
        if (footer != null && index < footer.getItemCount()) return footer.getItem(index);
        throw new IndexOutOfBoundsException("No item at " + position + " of " + getItemCount());
    }

    public void notifyChanged() {
        for (GroupDataObserver observer : new ArrayList<>(observers)) observer.onChanged(this);
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver observer) {
        observers.remove(observer);
    }
}
