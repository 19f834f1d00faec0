/*
 * Forwards a debounced tap anywhere on an order row to the order summary listener's onItemClick,
 * with the row's bound position and list. It behaves the same as the tick-box handler, and the
 * listener must be an OrderSummaryItemClickListener.
 */
package app.ui2;

import android.view.View;

import app.ui.listeners.OrderSummaryItemClickListener;
import app.util.DebouncedViewClickListener;
import app.callbacks.ItemActionListener;

import java.util.ArrayList;

public final class ItemTapListener extends DebouncedViewClickListener {
    public final ItemActionListener listener;
    public final ArrayList items;
    public final int position;

    public ItemTapListener(final ItemActionListener listener, final ArrayList items, final int position) {
        this.listener = listener;
        this.items = items;
        this.position = position;
    }

    @Override
    public final void handleClick(final View v) {
        final ItemActionListener

                listener = this.listener;
        ((OrderSummaryItemClickListener) listener).onItemClick(this.position, this.items);
    }
}
