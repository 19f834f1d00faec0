package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

/**
 * Plain, non-debounced listener that dismisses the dialog for any button; which is not read.
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * This method is called when the dialog is clicked.
     * It dismisses the dialog.
     *
     * @param dialog The dialog interface.
     * @param which The ID of the button that was clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
