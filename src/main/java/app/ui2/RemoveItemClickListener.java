/*
 * Removes one line from the return/damage summary. It clears earlier promotion results, resets
 * totals and zeroes the line's quantity. It then has the adapter remove the line from the cart and
 * notifies the list.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import app.logging.AppLogger;
import app.model2.TransactionItem;
import app.promotion.OrderCalculator;

public final class RemoveItemClickListener implements View.OnClickListener {

    public final ReturnDamageSummaryAdapter owner;
    public final int position;

    public RemoveItemClickListener(ReturnDamageSummaryAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        int clickPosition = position;
        final Context context = owner.context;
        try {
            OrderCalculator promotionCalculator = new OrderCalculator(context);
            promotionCalculator.clearPreviousPromotion();
            new OrderCalculator(context);
            OrderCalculator.resetTotals();
            // Promotions and totals are reset before the item is read, so they are cleared even if
            // the position lookup then fails.
            TransactionItem routeRecord = owner.items.get(clickPosition);
            routeRecord.heading = 0.0; // Set quantity to zero
            owner.removeItemFromCart(routeRecord);
            owner.notifyItemRemoved(clickPosition);
        } catch (Exception e) {
            AppLogger.logException("removeItemFromCart", e, "ReturnDamageSummaryAdapter", true);
        }
        // This sits outside the try, so the dialog closes even when the removal throws.
        owner.dialog.dismiss();
    }
}
