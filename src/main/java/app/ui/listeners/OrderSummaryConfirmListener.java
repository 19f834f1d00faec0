/*
 * Handles the confirm button on the order summary dialog. It calls the activity's proceedWithOrder
 * first and closes the dialog after that returns.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;

import app.util.DebouncedDialogClickListener;

public final class OrderSummaryConfirmListener extends DebouncedDialogClickListener {

    public final OrderSummaryActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public OrderSummaryConfirmListener(OrderSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleClick(DialogInterface dialog, int whichButton) {
        OrderSummaryActivity activity = this.activity;

        activity.proceedWithOrder();

        // If proceedWithOrder throws, this line is never reached and the dialog stays open.
        dialog.dismiss();
    }
}
