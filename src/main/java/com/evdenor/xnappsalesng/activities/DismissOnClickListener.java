package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

/**
 * DismissOnClickListener
 * Minimal dismiss handler for dialog negative buttons.
 */
public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    /**
     * Only dismisses, so answering No leaves amounts and entries unchanged.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
