package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * OK on the mandatory master geocode message: closes it; the visit cannot start without the geocode.
 */
public final class MandatoryOkListener extends DebouncedDialogClickListener {

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
