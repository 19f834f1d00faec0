/*
 * Handles the "No" answer of the go-back dialog by logging the choice, disabling the negative
 * button and dismissing the dialog, so the activity stays open with its collection state
 * untouched.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.logging.AppLogger;

/**
 * DialogInterface.OnClickListener for "Do you want to go back" dialog — "No" button.
 */
public final class BackNoClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is cast to AlertDialog to reach its negative button, which is disabled so a
        // repeat tap does nothing while the dialog closes.
        AppLogger.trace("Do you want to go back - No clicked", "CollectionsActivity",
                3, "NAV", false);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        dialog.dismiss();
    }
}
