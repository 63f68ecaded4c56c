/*
 * Adapts a database Cursor to a RecyclerView. An inner CursorAdapter only holds and swaps the
 * cursor, and the adapter turns its change reports into notifyDataSetChanged. Binding moves the
 * cursor to the position and asks the subclass for a key. It then reuses or builds a view model
 * cached under that key, binds it, and attaches the click dispatcher. An optional callback is told
 * whenever the item count changes.
 */
package app.recycler;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;
import java.util.Map;
import kotlin.NotImplementedError;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import logging.AppLogHub;

public abstract class CursorRecyclerAdapter<VM, Key, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final ItemClickDispatcher clickDispatcher;
    private final Context context;
    private final DataSetObserver observer;
    private final CursorWrapper cursorWrapper;
    private final PositionCounter positionCounter;
    /**
     * View models by key, never cleared here, so entries survive cursor swaps and a repeated key
     * reuses the earlier model even if its row data changed.
     */
    private final Map<Key, VM> cache;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        super();
        this.clickDispatcher = new ItemClickDispatcher();
        this.context = context;
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() { CursorRecyclerAdapter.this.notifyDataSetChanged(); }
            @Override
            public void onInvalidated() { }
        };
        CursorWrapper cursorWrapper = new CursorWrapper(context, cursor);
        cursorWrapper.registerDataSetObserver(observer);
        this.observer = observer;
        this.cursorWrapper = cursorWrapper;
        // The counter reads the count through a function reference back to getItemCount, so it
        // sees whatever cursor is current.
        this.positionCounter = new PositionCounter(new ItemCountFunction(this));
        this.cache = new HashMap<>();
    }

    protected final Context getContext() { return this.context; }

    public final Cursor getCursorAt(int index) {
        Cursor cursor = this.cursorWrapper.getCursor();
        // Returns null when there is no cursor or the index cannot be reached. On success, the
        // shared cursor is left positioned there, so a later move by binding changes what the
        // caller holds.
        return cursor != null && cursor.moveToPosition(index) ? cursor : null;
    }

    public void setClickListener(OnItemClickListener listener) { this.clickDispatcher.setListener(listener); }

    public void attachClickListener(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, RecyclerView.ViewHolder holder) {
        this.clickDispatcher.bindClickListener(adapter, holder);
    }

    /**
     * Replaces the callback and registers the counter as a data observer; the counter is the same
     * object on every call.
     */
    public final void setPositionObserver(Function1<? super Integer, Unit> observer) {
        this.positionCounter.setObserver(observer);
        this.registerAdapterDataObserver(this.positionCounter);
    }

    public final void swapCursor(Cursor cursor) { this.cursorWrapper.swapCursor(cursor); }

    /**
     * The wrapper reports 0 rows when it holds no cursor.
     */
    @Override
    public int getItemCount() { return this.cursorWrapper.getCount(); }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        try {
            Cursor cursor = this.cursorWrapper.getCursor();
            Key key;
            VM item;
            // A position that the current cursor cannot reach clears the holder's click listener
            // and binds nothing, leaving its old views in place.
            if (cursor == null || !cursor.moveToPosition(position)) {
                AppLogHub.INSTANCE.info("onBindViewHolder is called based on the old cursor");
                this.recycleHolder(holder);
                return;
            }

            // Lookup relies on the key's equals and hashCode. A null model from createItem is
            // stored but reads back as missing, so it is rebuilt on every bind.
            key = this.getKey(cursor);
            item = this.cache.get(key);
            if (item == null) {
                item = this.createItem(cursor);
                this.cache.put(key, item);
            }

            this.bindItem(holder, item, position);
            // If no listener is set, nothing is attached and any listener already on the item view
            // stays.
            this.attachClickListener(this, holder);
        } catch (Throwable throwable) {
            // Any failure, including one from the subclass hooks, is logged with the position and
            // count instead of propagating.
            AppLogHub.INSTANCE.error(throwable, "onBindViewHolder with " + position + " / " + getItemCount());
        }

    }

    public void recycleHolder(RecyclerView.ViewHolder holder) {
        this.clickDispatcher.clearClickListener(holder);
    }

    public abstract Key getKey(Cursor cursor);

    public abstract VM createItem(Cursor cursor);

    public abstract void bindItem(VH holder, VM viewModel, int position);

    /**
     * Function reference to getItemCount on the receiver adapter, which lets PositionCounter query
     * the count as a plain Function0.
     */
    private static final class ItemCountFunction extends FunctionReferenceImpl implements Function0 {

        ItemCountFunction(Object receiver) {
            super(0, receiver, CursorRecyclerAdapter.class, "getItemCount", "getItemCount()I", 0);
        }

        @Override
        public final Integer invoke() { return ((CursorRecyclerAdapter<?, ?, ?>) this.receiver).getItemCount(); }
    }

    // Only holds the cursor; views are created by the RecyclerView adapter.
    private static final class CursorWrapper extends CursorAdapter {
        /**
         * Flags 0 registers no content observer, so changes to the underlying data reach the
         * adapter only when the cursor itself notifies or is swapped.
         */
        public CursorWrapper(Context context, Cursor cursor) { super(context, cursor, 0); }

        @Override
        public Cursor getCursor() { return super.getCursor(); }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String message = "An operation is not implemented: " + "DONT USE THIS METHOD";
            throw new NotImplementedError(message);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            String message = "An operation is not implemented: " + "DONT USE THIS METHOD";
            throw new NotImplementedError(message);
        }
    }

    // Calls the callback whenever the item count differs from the last one seen.
    private static final class PositionCounter extends RecyclerView.AdapterDataObserver {

        private final Function0<Integer> counter;
        /**
         * Starts at -1 so the first onChanged always reports, even a count of 0.
         */
        private int lastPosition;
        private Function1<? super Integer, Unit> callback;

        public PositionCounter(Function0<Integer> counter) {
            super();
            this.counter = counter;
            this.callback = it -> Unit.INSTANCE;
            this.lastPosition = -1;
        }

        /**
         * Only full data-set changes are checked; ranged insert and remove notifications leave the
         * callback silent.
         */
        @Override
        public void onChanged() {
            // Starting from -1, counts 0, 3, 3, 5 over four changes call the callback with 0, 3
            // and 5.
            int newPosition = this.counter.invoke();
            if (this.lastPosition != newPosition) {
                this.callback.invoke(newPosition);
                this.lastPosition = newPosition;
            }

        }

        public final void setObserver(Function1<? super Integer, Unit> callback) {
            this.callback = callback;
        }
    }
}
