/*
 * A vertical, non-reversed LinearLayoutManager whose layout pass swallows
 * IndexOutOfBoundsException, so that pass is left unfinished instead of crashing the RecyclerView.
 */
package com.evdenor.xnappsalesng.comms;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager() {
        // LinearLayoutManager does not use the context.
        super(null, VERTICAL, false);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // The exception is dropped without logging.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Don't dump the exception
        }
    }
}
