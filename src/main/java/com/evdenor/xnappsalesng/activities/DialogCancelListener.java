package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * Cancel on the replace-photo prompt: closes it and keeps the current picture.
 */
public final class DialogCancelListener extends DebouncedDialogClickListener {

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
