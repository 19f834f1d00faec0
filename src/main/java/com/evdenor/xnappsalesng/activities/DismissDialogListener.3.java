package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

public final class DismissDialogListener extends DebouncedDialogClickListener {
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        // The dialog can be null here, so dismiss only when one is passed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
