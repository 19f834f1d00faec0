/*
 * OK handler for a password dialog. It logs a trace, disables the dialog's positive button so it
 * cannot be pressed again, then dismisses the dialog. The cast requires the dialog to be an
 * android.app.AlertDialog.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import app.logging.AppLogger;

public final class PasswordDialogOkListener2 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        AppLogger.trace("password - Ok clicked", PasswordDialogOkListener2.class.getSimpleName(), 3, "NAV", false);

        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(false);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
