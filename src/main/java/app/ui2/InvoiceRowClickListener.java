/*
 * Forwards a click to a CursorItemCallback, passing the position and cursor captured when the
 * listener was built. Nothing is read from the clicked view.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.callbacks.CursorItemCallback;

public final class InvoiceRowClickListener implements View.OnClickListener {

    public final CursorItemCallback callback;
    public final Cursor cursor;
    public final int position;

    public InvoiceRowClickListener(CursorItemCallback listener, Cursor cursor, int position) {
        callback = listener;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position, cursor);
    }
}
