// Stand-in for the groupie library (com.xwray.groupie), written for this project: only what the app calls.
package com.xwray.groupie;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {
    /** The item bound to this holder, until it is recycled. */
    Item<?> item;

    public GroupieViewHolder(View itemView) {
        super(itemView);
    }
}
