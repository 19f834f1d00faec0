package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

/**
 * Closes the dialog only; no other action follows.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
