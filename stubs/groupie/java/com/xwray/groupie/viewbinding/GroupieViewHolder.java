// Stand-in for the groupie library (com.xwray.groupie), written for this project: only what the app calls.
package com.xwray.groupie.viewbinding;

import androidx.viewbinding.ViewBinding;

/** A holder that keeps the row's view binding. */
public class GroupieViewHolder<T extends ViewBinding> extends com.xwray.groupie.GroupieViewHolder {
    public final T binding;

    public GroupieViewHolder(T binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
