/*
 * Forwards a click on an invoice list row to the InvoiceListAdapter's callback with the row
 * position and the cursor captured at bind time.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.util.DebouncedViewClickListener;

public final class CursorClickListener extends DebouncedViewClickListener {

    public final InvoiceListAdapter adapter;

    public final Cursor cursor;

    public final int position;

    public CursorClickListener(InvoiceListAdapter adapter, Cursor cursor, int position) {
        this.adapter = adapter;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void handleClick(View view) {
        // The callback field is read at click time, not at construction, so a callback set on the
        // adapter later still receives the click.
        this.adapter.callback.onItemClick(this.position, this.cursor);
    }
}
