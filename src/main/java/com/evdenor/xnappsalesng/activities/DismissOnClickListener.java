package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.logging.AppLogger;
import app.util.DebouncedDialogClickListener;

/**
 * DismissOnClickListener
 * Minimal dismiss handler for dialog negative buttons, and for a view inside a dialog given at
 * construction (any click dismisses it).
 */
public final class DismissOnClickListener extends DebouncedDialogClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissOnClickListener() {
        this.dialog = null;
    }

    public DismissOnClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Only dismisses, so answering No leaves amounts and entries unchanged.
     */
    @Override
    public void handleClick(final DialogInterface dialogInterface, final int i) {
        // Logs the No choice and dismisses without cancelling, so no cancel listener runs.
        AppLogger.trace("No clicked", DismissOnClickListener.class.getSimpleName(), 3, "NAV", false);
        dialogInterface.dismiss();
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
