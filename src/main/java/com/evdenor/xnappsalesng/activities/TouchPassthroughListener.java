/*
 * Touch listener returning false for every event, so touches still reach the view's default
 * handling.
 */
package com.evdenor.xnappsalesng.activities;

import android.view.MotionEvent;
import android.view.View;

public final class TouchPassthroughListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
