/*
 * Callback for a clicked adapter item, given the view, adapter, holder and its binding position.
 */
package app.recycler;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(View v, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, RecyclerView.ViewHolder holder, int position);
}
