/*
 * Passes a debounced row click on to a CursorItemClickListener, handing it the position and cursor
 * captured when this object was built rather than reading them at click time.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.util.DebouncedViewClickListener;
import app.listeners.CursorItemClickListener;

public final class AttendanceRowClickListener extends DebouncedViewClickListener  {

    public final CursorItemClickListener listener;
    public final Cursor cursor;
    public final int position;

    public AttendanceRowClickListener(CursorItemClickListener listener, Cursor cursor, int position) {
        this.listener = listener;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        listener.onItemClick(position, cursor);
    }
}
