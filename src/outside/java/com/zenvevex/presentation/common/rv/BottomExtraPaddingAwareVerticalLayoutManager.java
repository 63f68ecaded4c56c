package com.zenvevex.presentation.common.rv;

import android.view.View;

import logging.AppLogHub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical {@link LinearLayoutManager} that, once layout has completed, moves the last item
 * down so that its bottom meets the bottom padding edge when there is free space below it.
 */
public final class BottomExtraPaddingAwareVerticalLayoutManager extends LinearLayoutManager {
    /**
     * super(null) uses the one-argument LinearLayoutManager constructor, which gives vertical
     * orientation without reversed layout.
     */
    protected BottomExtraPaddingAwareVerticalLayoutManager() {
        super(null);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        if (null == state) return; // early return if no state
        if (getItemCount() == 0) return; // early return if the dataset is empty

        final var lastVisiblePosition = findLastVisibleItemPosition();

        // Only the last child is moved, and only when the last adapter item is visible. Earlier
        // children keep their places, so any free space ends up above the last item.
        if (getItemCount() - 1 == lastVisiblePosition) {
            // push the last item down to the bottom padding edge
            final var child = findViewByPosition(lastVisiblePosition);
            if (null != child) {
                final var containerHeight = getHeight() - getPaddingBottom();
                final var viewTop = getDecoratedBottom(child);
                final var diff = containerHeight - viewTop;

                // Never pulls the item up. Example: height 1000, bottom padding 40 and child
                // bottom 900 give 960 - 900 = 60, so the child moves down 60 and keeps its height.
                // The bounds include the decorations' insets, as layoutDecorated expects.
                if (diff > 0) {
                    layoutDecorated(child, getDecoratedLeft(child),
                        getDecoratedTop(child) + diff,
                        getDecoratedRight(child), containerHeight);
                }
            }
        } else {
            AppLogHub.instance.info("last visible item is " + lastVisiblePosition);
        }
    }
}
