/*
 * Click listener whose onClick does nothing, so tab clicks trigger no extra action.
 */
package com.evdenor.xnappsalesng.activities;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
