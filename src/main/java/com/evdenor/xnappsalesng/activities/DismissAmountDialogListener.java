/*
 * Dismisses its dialog when clicked; btnAdd uses it for the No button of the below-balance prompt.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

public final class DismissAmountDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
