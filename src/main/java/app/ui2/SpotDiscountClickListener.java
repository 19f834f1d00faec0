/*
 * Opens the spot discount for one order row on a debounced tap. It reaches the activity through
 * the listener, stores the tapped row's TransactionItem as the activity's spotDiscountItem, then
 * calls openSpotDiscount(2). A bad position or an entry that is not a TransactionItem is logged,
 * and nothing opens.
 */
package app.ui2;

import android.view.View;

import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;

import app.logging.AppLogger;
import app.ui.listeners.OrderSummaryItemClickListener;
import app.util.DebouncedViewClickListener;
import app.callbacks.ItemActionListener;
import app.model2.TransactionItem;

import java.util.ArrayList;

public final class SpotDiscountClickListener extends DebouncedViewClickListener {
    public final ItemActionListener listener;
    public final ArrayList items;
    public final int position;

    public SpotDiscountClickListener(final ItemActionListener listener, final ArrayList items, final int position) {
        this.listener = listener;
        this.items = items;
        this.position = position;
    }

    @Override
    public final void handleClick(final View v) {
        final ItemActionListener
                listener = this.listener;
        // This cast is outside the try, so a listener that is not an OrderSummaryItemClickListener
        // throws instead of being logged.
        final OrderSummaryActivity

                activity = ((OrderSummaryItemClickListener) listener).activity;

        try {
            //Spot Discount
            activity.spotDiscountItem = (TransactionItem) this.items.get(this.position);
            activity.openSpotDiscount(2);
        } catch (Exception e) {
            AppLogger.logException("onLineLevelSPotDisCountClick", e, "OrderSummaryActivity", true);
        }
    }
}
