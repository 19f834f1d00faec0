/*
 * Handles the exit button on the order summary dialog by finishing the activity and then closing
 * the dialog.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;

public final class OrderSummaryExitListener implements DialogInterface.OnClickListener{

    public final OrderSummaryActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public OrderSummaryExitListener(OrderSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OrderSummaryActivity activity = this.activity;

        // Finishing first starts closing the screen. The dialog is still dismissed explicitly
        // afterwards.
        activity.finish();
        dialog.dismiss();
    }
}
