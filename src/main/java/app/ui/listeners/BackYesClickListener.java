/*
 * Handles the "Yes" answer of the go-back dialog: it disables the positive button, dismisses the
 * dialog, resets the static collection state on CollectionsActivity and finishes the given
 * activity.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.logging.AppLogger;
import app.util.DebouncedDialogClickListener;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;

/**
 * DialogInterface.OnClickListener for "Do you want to go back" dialog.
 * Clears the shared collection state and closes the activity.
 */
public final class BackYesClickListener extends DebouncedDialogClickListener {
    public final CollectionsActivity activity;

    public BackYesClickListener(CollectionsActivity activity) { this.activity = activity; }

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        AppLogger.trace("Do you want to go back - Yes clicked", "CollectionsActivity",
                3, "NAV", false);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.dismiss();
        // These fields are static, so they outlive the activity instance; allocation mode is reset
        // and the invoice and payment lists are dropped so the next reader does not see this
        // session's data.
        CollectionsActivity.allocationMode = false;
        CollectionsActivity.invoices = null;
        CollectionsActivity.payments = null;
        activity.finish();
    }
}
