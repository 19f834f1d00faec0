/*
 * Handles the No button of a confirmation dialog by logging the click, disabling that button and
 * dismissing the dialog.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.logging.AppLogger;
import app.util.DebouncedDialogClickListener;

public final class NoClickListener extends DebouncedDialogClickListener {

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        AppLogger.trace("No clicked", NoClickListener.class.getSimpleName(), 3, "NAV", false);
        // The No button is disabled before dismissing, so it cannot be pressed again while the
        // dialog closes.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        }
        dialog.dismiss();
    }
}
