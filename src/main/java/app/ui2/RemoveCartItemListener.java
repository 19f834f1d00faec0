/*
 * Removes one product from the order summary when its delete control is clicked. The previous
 * promotion and the totals are reset, and a zeroed cart entry for the product is dispatched
 * through RouteDataHelper. The owning activity is then told the position, and the adapter's delete
 * dialog is closed.
 */
package app.ui2;

import app.ui.listeners.OrderSummaryItemClickListener;
import android.content.Context;
import android.view.View;

import app.features.RouteDataHelper;
import app.logging.AppLogger;
import app.model2.CartItem;
import app.model2.TransactionItem;
import app.promotion.OrderCalculator;

import java.util.ArrayList;

public final class RemoveCartItemListener implements View.OnClickListener {
    public final OrderSummaryAdapter orderSummaryAdapter;
    public final int position;

    public RemoveCartItemListener(OrderSummaryAdapter orderSummaryAdapter, int position) {
        this.orderSummaryAdapter = orderSummaryAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        OrderSummaryAdapter adapter = orderSummaryAdapter;
        Context context = adapter.context;
        new OrderCalculator(context).clearPreviousPromotion();
        new OrderCalculator(context);
        OrderCalculator.resetTotals();
        ArrayList<TransactionItem> items = adapter.items;
        TransactionItem product = items.get(position);
        // heading is zeroed on the element of the adapter's own list, so the adapter sees the
        // change without reloading.
        product.heading = 0.0;
        // Push an emptied cart entry for the removed product
        try {
            // Price, discount and net amount are zero and both notes are blank. Number, summary,
            // format, rank, category and line type are copied from the product so the entry still
            // identifies it. A dispatch failure is only logged, and the removal below still goes
            // ahead.
            AppLogger.debug("removeProductItemFromCart::OrderSummaryAdapter");
            CartItem item = new CartItem();
            item.itemNumber = product.pageNumber;
            item.itemSummary = product.summary;
            item.itemFormat = product.format;
            item.price = 0.0;
            item.note1 = "";
            item.note2 = "";
            item.discount = 0.0;
            item.rank = product.rank;
            item.category = product.category;
            item.lineType = product.sequence;
            item.netAmount = 0.0;
            RouteDataHelper.getInstance().dispatchEvent(item);
        } catch (Exception e) {
            AppLogger.logException("removeProductItemFromCart", e, "OrderSummaryAdapter", true);
        }
        ((OrderSummaryItemClickListener) adapter.listener).activity.onItemRemoved(position);
        // The cast just above requires the adapter's listener to be an
        // OrderSummaryItemClickListener. Otherwise a ClassCastException ends the click before the
        // dialog is dismissed.
        adapter.deleteDialog.dismiss();
    }
}
