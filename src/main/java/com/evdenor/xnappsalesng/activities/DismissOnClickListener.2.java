package com.evdenor.xnappsalesng.activities;

import android.view.View;

import androidx.appcompat.app.b_2;

/**
 * Dismisses the dialog given at construction on any click.
 */
public final class DismissOnClickListener implements View.OnClickListener {

    public final b_2 dialog;

    public DismissOnClickListener(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
