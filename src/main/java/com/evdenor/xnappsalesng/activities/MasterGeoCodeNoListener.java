package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * No on the missing master geocode prompt: closes it and the visit is not started.
 */
public final class MasterGeoCodeNoListener extends DebouncedDialogClickListener {

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
