/*
 * Base class for dialog button listeners that drops rapid repeat clicks. onClick calls the
 * subclass's handleClick only when at least AppConfig.clickIntervalMillis have passed since the
 * previous click. Exceptions from handleClick are caught and logged, so they never reach the
 * dialog.
 */
package app.util;

import android.content.DialogInterface;
import android.os.SystemClock;

import app.logging.AppLogger;
import app.sales.AppConfig;

public abstract class DebouncedDialogClickListener implements DialogInterface.OnClickListener {
    public long lastClickTime = 0L;

    public abstract void handleClick(DialogInterface dialog, int which);

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Ignore clicks that follow the previous one too quickly
            if(SystemClock.elapsedRealtime() - this.lastClickTime < AppConfig.clickIntervalMillis) {
                AppLogger.trace("Double Click Event. ButtonClickEvent - not clickable", this.getClass().getSimpleName(), 2, "NAV", false);
                // A dropped click also restarts the timer, so steady tapping faster than the
                // interval stays ignored until the user pauses.
                this.lastClickTime = SystemClock.elapsedRealtime();
            } else {
                this.lastClickTime = SystemClock.elapsedRealtime();
                this.handleClick(dialog, which);
            }
        } catch (Exception e) {
            AppLogger.logException("onCustomDialogClick", e, this.getClass().getSimpleName(), true);
        }
    }
}
