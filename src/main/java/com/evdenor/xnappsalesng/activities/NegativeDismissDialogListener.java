package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * Debounced listener whose only action is to dismiss the dialog, whatever button was pressed.
 */
public final class NegativeDismissDialogListener extends DebouncedDialogClickListener {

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
