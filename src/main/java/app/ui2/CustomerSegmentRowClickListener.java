/*
 * Passes a debounced row click on to a CursorItemClickListener, with the cursor and the position
 * captured when the listener was built.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.listeners.CursorItemClickListener;
import app.util.DebouncedViewClickListener;

public final class CustomerSegmentRowClickListener extends DebouncedViewClickListener {

    public final CursorItemClickListener listener;

    public final Cursor cursor;

    public final int position;

    public CustomerSegmentRowClickListener(CursorItemClickListener listener, Cursor cursor, int position) {
        this.listener = listener;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void handleClick(View view) {
        listener.onItemClick(position, cursor);
    }
}
