package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import app.logging.AppLogger;

/**
 * "No" button listener of the "Do you want to continue" dialog: logs the
 * choice and disables the negative button.
 */
public final class ContinueDialogNoListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // User declined to continue
        AppLogger.trace("Do you want to continue - No clicked",
                "CollectionSummaryActivity", 3, "NAV", false);
        // The dialog must be an android.app.AlertDialog for this cast to succeed.
        Button btnNegative = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        // Only the negative button is disabled. The dialog is not dismissed here.
        btnNegative.setEnabled(false);
    }
}
