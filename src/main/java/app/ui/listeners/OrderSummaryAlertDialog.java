/*
 * Dialog click handler for the order summary screen. When AppConfig.salesMode is 1, it traces the
 * direction of the change from the activity's salesModeState. It dismisses the dialog in every
 * case.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.util.DebouncedDialogClickListener;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;

/**
 * Logs the sales mode change, if any, and dismisses the alert.
 */
public final class OrderSummaryAlertDialog extends DebouncedDialogClickListener {
    public final OrderSummaryActivity activity;

    public OrderSummaryAlertDialog(OrderSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleClick(DialogInterface dialog, int which) {
        if (AppConfig.salesMode == 1) {
            // A salesModeState of 0 is logged as credit to cash and 1 as cash to credit. Any other
            // value logs nothing, but the dialog is still dismissed.
            if (activity.salesModeState == 0)
                AppLogger.trace("Alert:Sales Mode changes from Credit to Cash", OrderSummaryAlertDialog.class.getSimpleName(), 3, "TRACE", false);
            else if (activity.salesModeState == 1)
                AppLogger.trace("Alert:Sales Mode changes from Cash to Credit", OrderSummaryAlertDialog.class.getSimpleName(), 3, "TRACE", false);
        }
        dialog.dismiss();
    }
}
