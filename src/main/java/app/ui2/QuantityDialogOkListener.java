package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import app.logging.AppLogger;
import app.model2.ItemUnit;
import app.util.DebouncedDialogClickListener;

/**
 * OK handler for the quantity validation dialog: it resets the waypoint's quantity to "0" and
 * closes the dialog.
 */
public final class QuantityDialogOkListener extends DebouncedDialogClickListener {

    public final ItemUnit waypoint;

    public QuantityDialogOkListener(ItemUnit waypoint) {
        this.waypoint = waypoint;
    }

    @Override
    public final void handleClick(DialogInterface dialog, int id) {
        AppLogger
            .trace("Validate Quantity - Ok clicked Finish-Cancelled", QuantityDialogOkListener.class.getSimpleName(), 3,"NAV", false);
        AlertDialog alertDialog = (AlertDialog) dialog;
        // id is the tapped button (the order list's prompt has only a neutral one). Disabling it
        // before dismissing stops a second tap from repeating the reset.
        Button button = alertDialog.getButton(id);
        button.setEnabled(false);
        waypoint.inputField.setText("0");
        dialog.dismiss();
    }
}
