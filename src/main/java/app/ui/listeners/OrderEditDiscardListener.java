/*
 * Discards an order that was being edited: the held order for the current customer is cleared, the
 * cart dialog is closed and the visit is ended.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;

public final class OrderEditDiscardListener implements View.OnClickListener {
    private final CustomerHomeActivity activity;
    public OrderEditDiscardListener(CustomerHomeActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View v) {
        AppLogger.trace("Order edit popup,discard clicked", OrderEditDiscardListener.class.getSimpleName(), 2, "NAV", false);
        // The held order is cleared before the visit ends, so endVisitConfirmed runs with nothing
        // held for CustomerRepository.customerId.
        DbOrderTransaction.clearHeldOrder(CustomerRepository.customerId,0);
        activity.cartClearDialog.dismiss();
        activity.endVisitConfirmed();
    }
}
