package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.logging.AppLogger;

import app.util.DebouncedDialogClickListener;

/**
 * Shared "No" handler that only logs and closes the dialog, leaving the screen as it was.
 */
public final class NoClickListener extends DebouncedDialogClickListener {
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        AppLogger.trace("No clicked", NoClickListener.class.getSimpleName(), 3, "NAV", false);
        dialog.dismiss();
    }
}
