/*
 * Dialog click handler that cancels its dialog, whichever button was pressed.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

public final class CancelOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
