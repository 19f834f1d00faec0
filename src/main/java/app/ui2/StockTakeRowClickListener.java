/*
 * Forwards a row click from DebouncedViewClickListener's handleClick to the callback, cast to
 * StockItemClickListener, with the position and cursor given at construction. A callback of any
 * other type makes the cast throw.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.callbacks.ItemClickCallback;
import app.ui.listeners.StockItemClickListener;
import app.util.DebouncedViewClickListener;

public final class StockTakeRowClickListener extends DebouncedViewClickListener {

    public final ItemClickCallback listener;
    public final Cursor cursor;
    public final int position;

    public StockTakeRowClickListener(ItemClickCallback listener,
                                    Cursor cursor, int position) {
        this.listener = listener;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void handleClick(View view) {
        ((StockItemClickListener) listener).onItemClick(position, cursor);
    }
}
