/*
 * Handles the No button of the reset dialog: logs the choice and disables the negative button
 * (-2), leaving all data as it was.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.logging.AppLogger;
import app.util.DebouncedDialogClickListener;

public final class ResetNoDialogListener extends DebouncedDialogClickListener {
    @Override
    public void handleClick(DialogInterface dialog, int which) {
        AppLogger.trace("Reset data - No clicked", "CollectionsActivity", 3, "NAV", false);
        ((AlertDialog) dialog).getButton(-2).setEnabled(false);
    }
}
