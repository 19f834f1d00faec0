/*
 * Forwards a debounced click to the listener with the position and cursor captured when this
 * listener was built.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.util.DebouncedViewClickListener;
import app.listeners.CursorItemClickListener;

public final class CursorRowClickListener extends DebouncedViewClickListener {
    public final CursorItemClickListener listener;
    public final Cursor cursor;
    public final int position;

    public CursorRowClickListener(CursorItemClickListener listener, Cursor cursor, int position) {
        this.listener = listener;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void handleClick(View v) {
        // The cursor is handed on as stored; nothing here moves it to position first.
        listener.onItemClick(position, cursor);
    }
}
