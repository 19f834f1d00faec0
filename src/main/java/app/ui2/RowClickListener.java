/*
 * Forwards a debounced row click to a CursorItemClickListener, passing the position and cursor
 * captured when this listener was built. The cursor is handed over as is, without being moved to
 * that position.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.util.DebouncedViewClickListener;
import app.listeners.CursorItemClickListener;

// Row click listener: passes the row position and cursor to the callback
public final class RowClickListener extends DebouncedViewClickListener {
    public final CursorItemClickListener listener;
    public final Cursor cursor;
    public final int position;

    public RowClickListener(CursorItemClickListener listener, Cursor cursor, int position) {
        this.listener = listener;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        listener.onItemClick(position, cursor);
    }
}
