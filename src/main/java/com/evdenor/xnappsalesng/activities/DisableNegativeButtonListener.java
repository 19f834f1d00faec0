/*
 * The dialog must be an AlertDialog, or the cast throws before anything is disabled; the button
 * stays disabled if the dialog is shown again.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Disables the dialog's negative button and dismisses the dialog.
 */
public final class DisableNegativeButtonListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        dialog.dismiss();
    }
}
