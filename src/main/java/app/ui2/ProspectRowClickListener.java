/*
 * Forwards a handled click to the CursorItemCallback with the position and the cursor captured at
 * construction. The cursor is not moved here, so the callback must move it to that position itself
 * while it is still open.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.callbacks.CursorItemCallback;
import app.util.DebouncedViewClickListener;

public final class ProspectRowClickListener extends DebouncedViewClickListener {

    public final CursorItemCallback callback;
    public final Cursor cursor;
    public final int position;

    public ProspectRowClickListener(CursorItemCallback callback, Cursor cursor, int position) {
        this.callback = callback;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        callback.onItemClick(position, cursor);
    }
}
