package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

/**
 * Used for No on the over-balance prompt: it closes the dialog without saving and leaves the
 * screen open.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
