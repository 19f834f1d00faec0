/*
 * Dialog button handler that simply closes the dialog it was attached to.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
