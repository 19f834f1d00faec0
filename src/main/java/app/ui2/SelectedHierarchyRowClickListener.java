/*
 * Reports a row tap to a CursorItemClickListener, passing the position and cursor captured when
 * the listener was created; the tap arrives through the base class's handleClick.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.listeners.CursorItemClickListener;
import app.util.DebouncedViewClickListener;

public final class SelectedHierarchyRowClickListener extends DebouncedViewClickListener {
    
    public final CursorItemClickListener callback;
    public final Cursor cursor;
    public final int position;

    public SelectedHierarchyRowClickListener(CursorItemClickListener callback, Cursor cursor, int position) {
        this.callback = callback;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void handleClick(View view) {
        callback.onItemClick(position,cursor);
    }
}
