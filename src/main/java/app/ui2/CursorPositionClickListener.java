/*
 * Forwards a debounced click on a RecyclerView row to a CursorItemClickListener, passing the
 * position and the cursor captured when the listener was made; the base class decides when
 * handleClick runs.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.listeners.CursorItemClickListener;
import app.util.DebouncedViewClickListener;

// Let's handle RecyclerView item click with CursorRecyclerAdapter
public final class CursorPositionClickListener extends DebouncedViewClickListener {
    public final CursorItemClickListener callback;
    public final Cursor cursor;
    public final int position;

    public CursorPositionClickListener(CursorItemClickListener callback, Cursor cursor, int position) {
        this.callback = callback;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void handleClick(View view) {
        callback.onItemClick(position, cursor);
    }
}
