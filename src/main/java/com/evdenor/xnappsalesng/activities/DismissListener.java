/*
 * Dismisses the dialog passed to the debounced handleClick hook; the dialog must not be null here.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

public final class DismissListener extends DebouncedDialogClickListener {
    
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
