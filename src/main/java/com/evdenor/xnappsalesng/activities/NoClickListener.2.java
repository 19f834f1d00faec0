package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class NoClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppLogger.trace("Do you want to continue - No clicked","CollectionsActivity", 3, "NAV", false);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        // Disabling the button first stops a quick second tap from running this again. Cancelling
        // only closes the dialog and reverts no record.
        dialog.dismiss();
    }
}
