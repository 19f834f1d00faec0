package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.ui.listeners.StockItemClickListener;

/**
 * Opens the stock item details for the row at the captured position.
 */
public final class StockTakeQuantityClickListener implements View.OnClickListener {
    public final StockTakeCursorAdapter screen;
    public final Cursor cursor;
    public final int position;
    public StockTakeQuantityClickListener(StockTakeCursorAdapter screen, Cursor cursor, int position) {
        this.screen = screen;
        this.cursor = cursor;
        this.position = position;
    }
    /**
     * clickHandler must implement StockItemClickListener, or the cast throws ClassCastException on
     * click.
     */
    @Override
    public final void onClick(View v) {
        ((StockItemClickListener) screen.clickHandler).onItemClick(position, cursor);
    }
}
