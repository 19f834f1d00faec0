package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * Debounced listener for the confirm button; it only dismisses, so confirming has no other effect.
 */
public final class ConfirmDismissDialogListener extends DebouncedDialogClickListener {

    /**
     * Dismisses the dialog.
     *
     * @param dialog The dialog interface.
     * @param which The ID of the button that was clicked.
     */
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
