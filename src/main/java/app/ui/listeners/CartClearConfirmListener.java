/*
 * Confirms clearing the cart from the customer home screen, then carries on with the step that
 * asked for it. It empties the shared in-memory cart and the held order for the current customer
 * before anything else. It then refreshes the cart badge, shows a toast, and hands clearCart and
 * mode on to setDivisionAndProceed.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.evdenor.xnappsalesng.activities.AppState;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;

public final class CartClearConfirmListener implements View.OnClickListener {

    public final CustomerHomeActivity activity;
    public final AlertDialog dialog;
    /**
     * Passed through unchanged to setDivisionAndProceed. This listener does not read it.
     */
    public final boolean clearCart;
    public final int mode;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public CartClearConfirmListener(CustomerHomeActivity activity, AlertDialog dialog, boolean clearCart, int mode) {
        this.activity = activity;
        this.dialog = dialog;
        this.clearCart = clearCart;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        CustomerHomeActivity activity = this.activity;
        //clear cart
        AppState.cartItems.clear();
        // The stored held order is cleared together with the in-memory list, so a held order can't
        // put the old items back.
        DbOrderTransaction.clearHeldOrder(CustomerRepository.customerId, 0);
        activity.showCartCount();
        Toast.makeText(activity, activity.getString(R.string.Msg_Cart_Cleared), Toast.LENGTH_LONG).show();

        // This runs last, so the next step starts with the cart already empty and the badge
        // already updated.
        CustomerHomeActivity.setDivisionAndProceed(activity, clearCart, mode);
    }
}
