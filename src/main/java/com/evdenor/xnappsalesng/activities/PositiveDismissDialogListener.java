package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * Dialog click listener that dismisses the dialog.
 */
public final class PositiveDismissDialogListener extends DebouncedDialogClickListener {

    /**
     * Dismisses the dialog.
     *
     * @param dialog The dialog interface.
     * @param which The ID of the button that was clicked.
     */
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        // Same action as the negative and confirm listeners; which button was pressed changes
        // nothing.
        dialog.dismiss();
    }
}
