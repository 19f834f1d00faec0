/*
 * Dismisses the clicked dialog and does nothing more; CashCollectionActivity uses it for the No
 * button of its short-payment prompt.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

/**
 * DismissAmountClickListener
 *
 * Simple DialogInterface.OnClickListener that dismisses the dialog.
 */
public final class DismissAmountClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
