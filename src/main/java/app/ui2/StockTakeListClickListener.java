/*
 * Forwards a stock take row click to the adapter's clickHandler, which must be a
 * StockItemClickListener. It passes the position and cursor given at construction.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.ui.listeners.StockItemClickListener;

public final class StockTakeListClickListener implements View.OnClickListener {

    public final StockTakeCursorAdapter adapter;
    public final Cursor cursor;
    public final int position;

    public StockTakeListClickListener(StockTakeCursorAdapter adapter, Cursor cursor, int position) {
        this.adapter = adapter;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ((StockItemClickListener) adapter.clickHandler).onItemClick(position, cursor);
    }
}
