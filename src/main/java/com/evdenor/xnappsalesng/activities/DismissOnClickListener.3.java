package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

public final class DismissOnClickListener extends DebouncedDialogClickListener {

    @Override
    public void handleClick(final DialogInterface dialogInterface,final int i) {
        // Logs the No choice and dismisses without cancelling, so no cancel listener runs.
        AppLogger.trace("No clicked",DismissOnClickListener.class.getSimpleName(), 3, "NAV", false);
        dialogInterface.dismiss();
    }
}
