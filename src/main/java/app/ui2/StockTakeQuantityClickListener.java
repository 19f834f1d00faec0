/*
 * Forwards a click on a stock-take row's quantity to the adapter's clickHandler, cast to
 * StockItemClickListener, with the position and cursor captured when the listener was made.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.ui.listeners.StockItemClickListener;

public final class StockTakeQuantityClickListener implements View.OnClickListener {
    public final StockTakeCursorAdapter adapter;
    public final Cursor cursor;
    public final int position;
    public StockTakeQuantityClickListener(StockTakeCursorAdapter adapter, Cursor cursor, int position) {
        this.adapter = adapter;
        this.cursor = cursor;
        this.position = position;
    }
    @Override
    public final void onClick(View v) {
        ((StockItemClickListener) adapter.clickHandler).onItemClick(position, cursor);
    }
}
