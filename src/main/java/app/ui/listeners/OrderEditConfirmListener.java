/*
 * Confirms editing an order: it closes the cart dialog and moves the customer home screen to
 * module 6.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;

public final class OrderEditConfirmListener implements View.OnClickListener {
    private final CustomerHomeActivity activity;
    public OrderEditConfirmListener(CustomerHomeActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        AppLogger.trace("Order edit popup,confirm clicked", OrderEditConfirmListener.class.getSimpleName(), 2, "NAV", false);
        // The dialog is dismissed before navigating, so it does not stay open over the next
        // screen.
        activity.cartClearDialog.dismiss();
        activity.navigateToModule(6);
    }
}
