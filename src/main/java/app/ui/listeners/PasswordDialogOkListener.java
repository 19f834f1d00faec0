/*
 * Logs the OK tap on the password dialog, disables its positive button and dismisses the dialog.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.logging.AppLogger;

/**
 * Disables the positive button and dismisses the dialog.
 */
public final class PasswordDialogOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLogger.trace("password - Ok clicked", PasswordDialogOkListener.class.getSimpleName(), 3, "NAV", false);
        // The cast requires the dialog to be an AlertDialog; disabling the button first keeps a
        // second OK tap from registering while the dialog closes.
        AlertDialog alert = (AlertDialog) dialog;
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
