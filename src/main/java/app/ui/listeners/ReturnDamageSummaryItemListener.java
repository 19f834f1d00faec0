/*
 * Holds the ReturnDamageSummaryActivity and implements OnReturnItemListener; the class declares no
 * methods of its own.
 */
package app.ui.listeners;

import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;

import app.callbacks.OnReturnItemListener;

public final class ReturnDamageSummaryItemListener implements OnReturnItemListener {
    public final ReturnDamageSummaryActivity activity;

    public ReturnDamageSummaryItemListener(ReturnDamageSummaryActivity activity) {
        this.activity = activity;
    }
}
