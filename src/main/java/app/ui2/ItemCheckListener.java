/*
 * Forwards a debounced tap on a row's tick box to onItemClick of the order summary listener,
 * passing the position and list captured at bind time. The listener must be an
 * OrderSummaryItemClickListener, or the cast throws on the tap.
 */
package app.ui2;

import android.view.View;

import app.ui.listeners.OrderSummaryItemClickListener;
import app.util.DebouncedViewClickListener;
import app.callbacks.ItemActionListener;

import java.util.ArrayList;

public final class ItemCheckListener extends DebouncedViewClickListener {
    public final ItemActionListener listener;
    public final ArrayList items;
    public final int position;

    public ItemCheckListener(final ItemActionListener listener, final ArrayList items, final int position) {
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
