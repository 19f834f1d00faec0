package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * Closes the dialog through the base class's handleClick hook and changes no form state (No on
 * the over-balance prompt, Cancel on the visit prompts).
 */
public final class DismissDialogListener extends DebouncedDialogClickListener {

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        // Dismiss rather than cancel, so no cancel listener runs. The dialog can be null here,
        // so dismiss only when one is passed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
