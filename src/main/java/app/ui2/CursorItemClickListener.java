/*
 * Click handler for a cursor-backed row: it keeps the callback, cursor and row position given at
 * construction and hands the position and cursor to the callback's onItemClick.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.callbacks.CursorItemCallback;
import app.util.DebouncedViewClickListener;

public final class CursorItemClickListener extends DebouncedViewClickListener {
    public final CursorItemCallback callback;
    public final Cursor cursor;
    public final int position;

    public CursorItemClickListener(CursorItemCallback cursorItemCallback, Cursor cursor, int position) {
        this.callback = cursorItemCallback;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void handleClick(View view) {
        // The cursor is passed on as held; it is not moved here.
        callback.onItemClick(this.position, this.cursor);
    }
}
