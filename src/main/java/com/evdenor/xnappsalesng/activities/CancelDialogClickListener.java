package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

/**
 * Behaves exactly like DismissDialogClickListener: any button just dismisses, and which is not
 * read.
 */
public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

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
