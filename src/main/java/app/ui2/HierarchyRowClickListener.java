/*
 * Forwards a debounced row click to the callback, passing the position and cursor captured when
 * the listener was built, so the callback reads that row's data from the cursor itself.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.callbacks.CursorItemCallback;
import app.util.DebouncedViewClickListener;

public final class HierarchyRowClickListener extends DebouncedViewClickListener {

    public final CursorItemCallback callback;
    public final Cursor cursor;
    public final int position;

    public HierarchyRowClickListener(CursorItemCallback callback, Cursor cursor, int position) {
        this.callback = callback;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        this.callback.onItemClick(this.position, this.cursor);
    }
}
